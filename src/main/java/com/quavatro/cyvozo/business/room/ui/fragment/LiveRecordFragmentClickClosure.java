/*
 * Runs LiveRecordFragment's click handler as an AspectJ around closure. The state array given at
 * construction holds the fragment, the clicked View and the JoinPoint. run ignores its own
 * arguments, passes these to handleClick and returns null.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveRecordFragmentClickClosure extends AroundClosure {
    public LiveRecordFragmentClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LiveRecordFragment.handleClick(
                (LiveRecordFragment) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
