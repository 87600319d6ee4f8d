/*
 * Carries the click state into the visitor aspect's around advice; when that advice proceeds, run
 * unpacks the listener, view and join point and calls onClickAdvice.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class H5ClickClosure extends AroundClosure {
    public H5ClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        H5DialogFragment$2.onClickAdvice((H5DialogFragment$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
