package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs ShortVideoCommentEditView.handleClickAspect when the aspect proceeds. The state must hold
 * the host, View and JoinPoint in that order.
 */
public  class ShortVideoCommentEditViewClickClosure extends AroundClosure {
    /**
     * Constructor for target class.
     *
     * @param state A state array, must include target host on position 0.
     * @see AroundClosure
     */
    public ShortVideoCommentEditViewClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // args is ignored. The handler returns nothing, so null is returned.
        Object[] state = this.state;
        ShortVideoCommentEditView.handleClickAspect((ShortVideoCommentEditView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
