package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs WordsInputDialog$7.onCloseClick when the aspect proceeds. The state must hold the listener,
 * View and JoinPoint in that order.
 */
public  class WordsInputDialog7ClickClosure extends AroundClosure {
    /**
     * Constructor for target class.
     *
     * @param state A state array, must include target host on position 0.
     * @see AroundClosure
     */
    public WordsInputDialog7ClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // args is ignored. Null is returned because the handler returns nothing.
        Object[] state = this.state;
        WordsInputDialog$7.onCloseClick((WordsInputDialog$7) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
