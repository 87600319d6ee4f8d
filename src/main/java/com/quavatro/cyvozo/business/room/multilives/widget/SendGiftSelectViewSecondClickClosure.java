/*
 * Around-advice closure for the user-info listener: run calls SendGiftSelectView$2.onClickAdvice
 * with the listener, clicked View and join point it was built with.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SendGiftSelectViewSecondClickClosure extends AroundClosure {
    public SendGiftSelectViewSecondClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Arguments to run are ignored.
        Object[] state = this.state;
        SendGiftSelectView$2.onClickAdvice((SendGiftSelectView$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
