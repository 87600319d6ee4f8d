package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs WordsInputDialog.onSendClick when the aspect proceeds. The state must hold the dialog, View
 * and JoinPoint in that order.
 */
public  class WordsInputDialogClickClosure extends AroundClosure {
    /**
     * Constructor for target class.
     *
     * @param state A state array, must include target host on position 0.
     * @see AroundClosure
     */
    public WordsInputDialogClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // args is ignored. Null is returned because the handler returns nothing.
        Object[] state = this.state;
        WordsInputDialog.onSendClick((WordsInputDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
