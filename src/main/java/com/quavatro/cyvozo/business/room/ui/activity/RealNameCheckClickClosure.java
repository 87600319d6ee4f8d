/*
 * When the advice proceeds, run unpacks state as the activity, the view and the join point. It
 * hands them to RealNameCheckActivity.handleClick, ignores its own arguments and returns null.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RealNameCheckClickClosure extends AroundClosure {
    public RealNameCheckClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RealNameCheckActivity.handleClick((RealNameCheckActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
