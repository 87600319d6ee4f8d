/*
 * Holds a click's arguments for around advice; run ignores its parameter and calls copyOnClick
 * with the stored view, clicked view and join point, returning null.
 */
package com.quavatro.cyvozo.business.room.debuglive.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DebugRateViewClickClosure extends AroundClosure {

    public DebugRateViewClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        DebugRateView.copyOnClick((DebugRateView) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
