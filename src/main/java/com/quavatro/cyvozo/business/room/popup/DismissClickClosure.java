/*
 * Around-advice closure for the beauty window's dismiss click: run takes the listener, view and
 * join point from state, in that order, and calls DismissClickListener.dismissPopup.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DismissClickClosure extends AroundClosure {
    public DismissClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        DismissClickListener.dismissPopup((DismissClickListener) state[0], (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
