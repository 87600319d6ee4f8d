/*
 * Holds the adapter, clicked view and join point in slots 0 to 2, and when the around advice
 * proceeds, run replays them into RoomUserAdapter.onClickAdvice and returns null.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomUserClickClosure extends AroundClosure {

   public RoomUserClickClosure(Object[] state) {

      super(state);
   }

   @Override
   public Object run(Object[] args) {

      Object[] state = this.state;
      RoomUserAdapter.onClickAdvice((RoomUserAdapter)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
