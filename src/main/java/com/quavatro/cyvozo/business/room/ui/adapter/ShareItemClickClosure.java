/*
 * Keeps the share item holder, clicked view and join point in slots 0 to 2, and when the around
 * advice proceeds, run passes them to the holder's static handleClick, ignoring its own argument.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareItemClickClosure extends AroundClosure {

   public ShareItemClickClosure(Object[] state) {

      super(state);
   }

   @Override
   public Object run(Object[] state) {

      Object[] state1 = this.state;
      RoomShareAdapter.ShareItemViewHolder.handleClick((RoomShareAdapter.ShareItemViewHolder)state1[0], (View)state1[1], (JoinPoint)state1[2]);
      return null;
   }
}
