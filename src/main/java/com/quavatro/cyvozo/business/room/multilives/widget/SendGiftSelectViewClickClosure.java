/*
 * Around-advice closure for SendGiftSelectView.onClick: run calls onClickAdvice with the view,
 * clicked View and join point stored in its state array.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SendGiftSelectViewClickClosure extends AroundClosure {
    public SendGiftSelectViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The run arguments are ignored.
        Object[] state = this.state;
        SendGiftSelectView.onClickAdvice((SendGiftSelectView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
