package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs VideoSentShareView.handleClick when the aspect proceeds. The state must hold the host, View
 * and JoinPoint in that order.
 */
public  class VideoSentShareViewClickClosure extends AroundClosure {
    /**
     * Constructor for target class.
     *
     * @param state A state array, must include target host on position 0.
     * @see AroundClosure
     */
    public VideoSentShareViewClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // args is ignored. Null is returned because the handler returns nothing.
        Object[] state = this.state;
        VideoSentShareView.onClickBody((VideoSentShareView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
