package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class LinkSendingViewClickClosure extends AroundClosure {
    public LinkSendingViewClickClosure(Object[] state) {
        super(state);
    }

    /**
     * Reads target, view and join point from the state saved at construction; args is ignored and
     * null returned.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LinkSendingView.handleClick((LinkSendingView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
