/*
 * Lets AspectJ advice resume a click. The state holds the listener, the clicked view and the join
 * point, and run passes them to ChannelActivity$1.onClickBody and returns null.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChannelClickClosure extends AroundClosure {
    public ChannelClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChannelActivity$1.onClickBody((ChannelActivity$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
