package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomPKRankCellClickClosure extends AroundClosure {

   public RoomPKRankCellClickClosure(Object[] state) {

      super(state);
   }

   @Override
   public Object run(Object[] state) {

      Object[] state1 = this.state;
      RoomPKRankListAdapter$CellHolder$1.onClickAdvice((RoomPKRankListAdapter$CellHolder$1)state1[0], (View)state1[1], (JoinPoint)state1[2]);
      return null;
   }
}
