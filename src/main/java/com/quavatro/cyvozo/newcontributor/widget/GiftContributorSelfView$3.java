/*
 * Toggle listener for the hide switch: onClick routes through RoomVisitorAspect.aroundOnClick with
 * a SwitchClickClosure, whose run calls handleClick. handleClick flips hostSwitchValue between 0
 * and 1, tells the clickListener, sends a hideAllRankList request with a matching callback and
 * records the click.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import android.view.View;

import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GiftContributorSelfView$3 implements View.OnClickListener {
   private static JoinPoint.StaticPart onClickStaticPart;
   final GiftContributorSelfView view;

   static {
      initStaticParts();
   }

   private static void initStaticParts() {
      Factory factory = new Factory("GiftContributorSelfView.java", GiftContributorSelfView$3.class);
      onClickStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick",
            "", "android.view.View", "", "",
            "void"), 143);
   }

   GiftContributorSelfView$3(GiftContributorSelfView selfView) {
      this.view = selfView;
   }

   static final void handleClick(GiftContributorSelfView$3 listener, View v, JoinPoint point) {
      // Clicks that ClickUtils.isValidClick rejects change nothing, send no request and are not
      // tracked.
      if (ClickUtils.isValidClick(v)) {
         // Only 0 turns the switch on; any other value takes the else branch and sets 0. For
         // example, 0 becomes 1 with "add", and 1 becomes 0 with "delete".
         if (listener.view.hostSwitchValue == 0) {
            listener.view.setHostSwitchState(1);
            if (listener.view.clickListener != null) {
               listener.view.clickListener.onSwitchAction(1);
            }
            // The switch state and listener are updated before the request goes out, so the switch
            // shows the new value whatever the server replies.
            ContributeListCtrl.hideAllRankList(new GiftContributorSelfView$3$1(listener), "add").subscribe();
         } else {
            listener.view.setHostSwitchState(0);
            if (listener.view.clickListener != null) {
               listener.view.clickListener.onSwitchAction(0);
            }
            ContributeListCtrl.hideAllRankList(new GiftContributorSelfView$3$2(listener), "delete").subscribe();
         }
         // Runs in both branches, once per valid click.
         listener.view.trackHideClick();
      }
   }

   @Override
   public void onClick(View v) {
      JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
      RoomVisitorAspect.getInstance().aroundOnClick(new SwitchClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
   }
}
