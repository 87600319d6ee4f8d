/*
 * Carries a click into CashVerifyDialog.onViewClicked when run, reading dialog, view and join
 * point from its state.
 */
package com.quavatro.cyvozo.business.commercial.room.cashverify.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VerifyClickClosure extends AroundClosure {
    public VerifyClickClosure(Object[] state) { super(state); }
    @Override
    public Object run(Object[] args) {
        Object ret = null;
        // Always returns null, since onViewClicked returns nothing.
        CashVerifyDialog.onViewClicked((CashVerifyDialog) state[0],(View) state[1],(JoinPoint)state[2] );
        return ret;
    }
}
