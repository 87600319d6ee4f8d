/*
 * Around closure for the rush listener: run casts its stored listener, view and join point, calls
 * GiftContributorSelfView$4.handleClick, and returns null.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RankClickClosure extends AroundClosure {
   public RankClickClosure(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      GiftContributorSelfView$4.handleClick((GiftContributorSelfView$4)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
