/*
 * Holds a captured array of fragment, view and join point; run ignores its arguments, passes those
 * three to RecentFragment.onMsgClickAdvice and returns null.
 */
package com.quavatro.cyvozo.business.main.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecentMsgClickClosure extends AroundClosure {

    public RecentMsgClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RecentFragment.onMsgClickAdvice((RecentFragment) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
