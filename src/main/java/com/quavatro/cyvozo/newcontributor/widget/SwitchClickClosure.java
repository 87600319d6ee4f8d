/*
 * Around closure for the switch listener: run unpacks the state array built in onClick, in the
 * order listener, view, join point, and passes these to GiftContributorSelfView$3.handleClick.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SwitchClickClosure extends AroundClosure {
   public SwitchClickClosure(Object[] os) {
      super(os);
   }

   @Override
   public Object run(Object[] os) {
      Object[] state = this.state;
      GiftContributorSelfView$3.handleClick((GiftContributorSelfView$3)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
