package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Calls WithDrawCashConfirmView.handleClick with the stored state: the view, the clicked View,
 * then the JoinPoint. The args argument is ignored.
 */
public class WithDrawCashConfirmViewClosure extends AroundClosure {
    public WithDrawCashConfirmViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        WithDrawCashConfirmView.handleClick((WithDrawCashConfirmView) (this.state[0]), (View) (this.state[1]), (JoinPoint) (this.state[2]));
        return null;
    }
}
