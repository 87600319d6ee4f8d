/*
 * Listener for the rush button: onClick routes through RoomVisitorAspect.aroundOnClick with a
 * RankClickClosure, whose run calls handleClick. handleClick posts events on the default EventBus
 * and then records the click, without changing any view state itself.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import android.view.View;

import com.quavatro.cyvozo.business.room.ui.params.EmptyAction;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.RushRankEvent;
import com.quavatro.cyvozo.newcontributor.event.ContributorRushEvent;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GiftContributorSelfView$4 implements View.OnClickListener {
   private static JoinPoint.StaticPart onClickStaticPart;
   final GiftContributorSelfView view;

   static {
      initStaticParts();
   }

   private static void initStaticParts() {
      Factory factory = new Factory("GiftContributorSelfView.java", GiftContributorSelfView$4.class);
      onClickStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick",
            "", "android.view.View", "", "",
            "void"), 189);
   }

   GiftContributorSelfView$4(GiftContributorSelfView selfView) {
      this.view = selfView;
   }

   static final void handleClick(GiftContributorSelfView$4 listener, View v, JoinPoint point) {
      // A ContributorRushEvent is posted first only when the owning view's type is 4. For every
      // type, RushRankEvent and then EmptyAction follow, in that order.
      if (listener.view.type == 4) {
         EventBus.getDefault().post(new ContributorRushEvent());
      }
      EventBus.getDefault().post(new RushRankEvent());
      EventBus.getDefault().post(new EmptyAction());
      // Tracking comes after all the posts, on every click that reaches handleClick.
      listener.view.trackRushClick();
   }

   @Override
   public void onClick(View v) {
      // A new join point is made per click, naming this listener as this and target and v as the
      // argument.
      JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
      RoomVisitorAspect.getInstance().aroundOnClick(new RankClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
   }
}
