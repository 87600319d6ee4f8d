/*
 * Around-advice closure for fragment clicks: the state array holds the fragment, the clicked View
 * and the join point, and run hands them to AudioLiveRecordFragment.handleClick, then returns
 * null.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FragmentAdviceClosure extends AroundClosure {

    public FragmentAdviceClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioLiveRecordFragment.handleClick((AudioLiveRecordFragment) state[0],
            (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
