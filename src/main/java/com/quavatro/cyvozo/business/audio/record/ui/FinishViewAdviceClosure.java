/*
 * Around-advice closure for finish-view clicks: run unpacks state as view, clicked View and join
 * point, calls AudioLiveRecordFinishView.handleClick, ignores its own args and returns null.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FinishViewAdviceClosure extends AroundClosure {

    public FinishViewAdviceClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioLiveRecordFinishView.handleClick((AudioLiveRecordFinishView) state[0], 
            (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
