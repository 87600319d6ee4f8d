package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Calls FirstWithdrawCashStepTwo.onClickHandler with the stored state: the view, the clicked View,
 * then the JoinPoint. The args argument is ignored.
 */
public class FirstWithdrawCashStepTwoClosure extends AroundClosure {
    public FirstWithdrawCashStepTwoClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] args) {
        FirstWithdrawCashStepTwo.onClickHandler((FirstWithdrawCashStepTwo) (this.state[0]), (View) (this.state[1]), (JoinPoint) (this.state[2]));
        return null;
    }
}
