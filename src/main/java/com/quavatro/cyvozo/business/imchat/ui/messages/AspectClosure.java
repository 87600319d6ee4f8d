package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure of a message row click (MessagesListAdapter$1): carries the listener, the
 * view and the join point to its handleClick.
 */
public class AspectClosure extends AroundClosure {
    public AspectClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MessagesListAdapter$1.handleClick((MessagesListAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
