/*
 * Lets RoomVisitorAspect run the click body of ChargeCardDialog$2.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChargeCardDialog2Closure extends AroundClosure {
    public ChargeCardDialog2Closure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices 0 to 2 hold the listener, view and join point, as packed in
        // ChargeCardDialog$2.onClick. Null stands for the void result.
        ChargeCardDialog$2.onClickBody((ChargeCardDialog$2)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
