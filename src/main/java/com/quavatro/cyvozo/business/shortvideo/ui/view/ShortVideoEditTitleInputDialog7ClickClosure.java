package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs ShortVideoEditTitleInputDialog$7.handleClick when the aspect proceeds. The state must hold
 * the host, View and JoinPoint in that order.
 */
public  class ShortVideoEditTitleInputDialog7ClickClosure extends AroundClosure {
    /**
     * Constructor for target class.
     *
     * @param state A state array, must include target host on position 0.
     * @see AroundClosure
     */
    public ShortVideoEditTitleInputDialog7ClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // args is ignored. The handler returns nothing, so null is returned.
        Object[] state = this.state;
        LayoutRootDismissClickListener.onViewClickedBody((LayoutRootDismissClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
