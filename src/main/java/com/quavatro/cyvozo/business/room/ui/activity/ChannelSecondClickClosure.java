package com.quavatro.cyvozo.business.room.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure: state holds the listener, the clicked view and the join point. It forwards to
 * onClickBody and returns null.
 */
public class ChannelSecondClickClosure extends AroundClosure {
    public ChannelSecondClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChannelActivity$2.onClickBody((ChannelActivity$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
