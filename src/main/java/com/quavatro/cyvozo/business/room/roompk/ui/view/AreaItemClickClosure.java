package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Unpacks state as listener, view and join point, in that order, calls AreaView$2.handleStart, and
 * returns null.
 */
public class AreaItemClickClosure extends AroundClosure {
    public AreaItemClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] obj) {
        Object[] state = this.state;
        AreaView$2.handleStart((AreaView$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
