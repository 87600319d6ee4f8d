/*
 * AspectJ around-closure whose run ignores its argument and calls ChargeView.handleConfirmClick
 * with the ChargeView, clicked View and JoinPoint held in its state array.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChargeViewClosure extends AroundClosure {
   public ChargeViewClosure(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      args = this.state;
      ChargeView.handleConfirmClick((ChargeView)args[0], (View)args[1], (JoinPoint)args[2]);
      return null;
   }
}
