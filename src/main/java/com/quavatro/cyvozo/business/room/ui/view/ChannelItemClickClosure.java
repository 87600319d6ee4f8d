package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that replays a click on a live of the channel popup. The state array holds the
 * item's listener, the View and the JoinPoint, in that order.
 */
public class ChannelItemClickClosure extends AroundClosure {
    public ChannelItemClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChannelPopupWindow.ChannelItemClickListener.handleClick((ChannelPopupWindow.ChannelItemClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
