package com.quavatro.cyvozo.business.room.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that carries the contributor holder, the clicked view and the join point, in
 * that order.
 */
public class UserInfoContributorClickClosure extends AroundClosure {

   public UserInfoContributorClickClosure(Object[] state) {

      super(state);
   }

   @Override
   public Object run(Object[] state) {

      Object[] state1 = this.state;
      // Uses the constructor's state, not the run argument.
      UserInfoGiftContributorListAdapter.UserInfoContributorViewHolder.handleClick((UserInfoGiftContributorListAdapter.UserInfoContributorViewHolder)state1[0], (View)state1[1], (JoinPoint)state1[2]);
      return null;
   }
}
