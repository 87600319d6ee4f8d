/*
 * Click listener that routes each onClick through RoomVisitorAspect.aroundOnClick by packing
 * itself, the view and a join point into a HideSwitchClickClosure, whose run calls handleClick.
 * handleClick asks the owning view to perform its hide action with its current buttonState, unless
 * isDoubleClick returns true.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GiftContributorSelfView$1 implements View.OnClickListener {
   /**
    * Set once when the class loads, so each click only has to build its own join point from it.
    */
   private static JoinPoint.StaticPart onClickStaticPart;
   final GiftContributorSelfView view;

   static {
      initStaticParts();
   }

   private static void initStaticParts() {
      Factory factory = new Factory("GiftContributorSelfView.java", GiftContributorSelfView$1.class);
      onClickStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick",
            "", "android.view.View", "", "",
            "void"), 125);
   }

   GiftContributorSelfView$1(GiftContributorSelfView selfView) {
      this.view = selfView;
   }

   static final void handleClick(GiftContributorSelfView$1 listener, View v, JoinPoint point) {
      // If isDoubleClick returns true the click is dropped and performHideAction is not called.
      if (!listener.view.isDoubleClick()) {
         GiftContributorSelfView.performHideAction(listener.view, listener.view.buttonState);
      }
   }

   @Override
   public void onClick(View v) {
      JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
      RoomVisitorAspect.getInstance().aroundOnClick(new HideSwitchClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
   }
}
