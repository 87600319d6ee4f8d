package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Unpacks state as listener, view and join point, in that order, calls AreaView$1.handleClick, and
 * returns null.
 */
public class AreaClickClosure extends AroundClosure {
    public AreaClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] obj) {
        Object[] state = this.state;
        AreaView$1.handleClick((AreaView$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
