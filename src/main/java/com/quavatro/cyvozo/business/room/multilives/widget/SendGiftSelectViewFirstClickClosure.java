/*
 * Around-advice closure for the follow-button listener: run calls
 * SendGiftSelectView$1.onClickAdvice with the listener, clicked View and join point it was built
 * with.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SendGiftSelectViewFirstClickClosure extends AroundClosure {
    public SendGiftSelectViewFirstClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Arguments to run are ignored.
        Object[] state = this.state;
        SendGiftSelectView$1.onClickAdvice((SendGiftSelectView$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
