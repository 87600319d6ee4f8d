/*
 * Lets RoomVisitorAspect run the click body of ChargeCardDialog.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChargeCardDialogClosure extends AroundClosure {
    public ChargeCardDialogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices 0 to 2 hold the dialog, view and join point. The run argument is ignored and
        // null stands for the void result.
        ChargeCardDialog.onClickBody((ChargeCardDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
