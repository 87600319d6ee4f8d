package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class SendGiftSelectView2ClickClosure extends AroundClosure {
    public SendGiftSelectView2ClickClosure(Object[] state) {
        super(state);
    }

    /**
     * State holds the second listener, the clicked view and the join point; args goes unused and
     * null is returned.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SendGiftSelectView$2.handleClick((SendGiftSelectView$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
