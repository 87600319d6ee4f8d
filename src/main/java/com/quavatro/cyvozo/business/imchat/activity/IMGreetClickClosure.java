/*
 * Carries an IMGreetActivity click to handleClick. Run ignores its argument array, casts the
 * activity, view and join point from stored state, and returns null.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IMGreetClickClosure extends AroundClosure {

    public IMGreetClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        IMGreetActivity.handleClick((IMGreetActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
