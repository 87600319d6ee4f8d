/*
 * Keeps the rank cell's click listener, clicked view and join point in slots 0 to 2, and when the
 * around advice proceeds, run hands them to RoomPKRankListAdapter$CellHolder$1.onClickAdvice and
 * returns null.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomPKRankCellClickClosure extends AroundClosure {

   public RoomPKRankCellClickClosure(Object[] state) {

      super(state);
   }

   @Override
   public Object run(Object[] args) {

      Object[] state = this.state;
      RoomPKRankListAdapter$CellHolder$1.onClickAdvice((RoomPKRankListAdapter$CellHolder$1)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
