/*
 * Listener for a board click: onClick hands a BoardClickClosure holding this listener, the view
 * and a join point to RoomVisitorAspect.aroundOnClick, and the closure's run calls handleClick,
 * which passes the owning view's boardInfo to its clickListener.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GiftContributorSelfView$2 implements View.OnClickListener {
   private static JoinPoint.StaticPart onClickStaticPart;
   final GiftContributorSelfView view;

   static {
      initStaticParts();
   }

   private static void initStaticParts() {
      Factory factory = new Factory("GiftContributorSelfView.java", GiftContributorSelfView$2.class);
      onClickStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick",
            "", "android.view.View", "", "",
            "void"), 133);
   }

   GiftContributorSelfView$2(GiftContributorSelfView selfView) {
      this.view = selfView;
   }

   static final void handleClick(GiftContributorSelfView$2 listener, View v, JoinPoint point) {
      // The owner's clickListener may be null; in that case the click ends here with no callback.
      if (listener.view.clickListener != null) {
         listener.view.clickListener.onBoardClick(listener.view.boardInfo);
      }
   }

   @Override
   public void onClick(View v) {
      // The static part carries the fixed method signature, and this join point adds this listener
      // as its target and v as its argument.
      JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
      RoomVisitorAspect.getInstance().aroundOnClick(new BoardClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
   }
}
