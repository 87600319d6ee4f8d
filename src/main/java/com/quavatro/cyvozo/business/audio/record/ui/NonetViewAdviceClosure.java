/*
 * Around-advice closure built by AudioLiveRecordNonetView.onClick: run passes state[0..2] to
 * AudioLiveRecordNonetView.handleClick in that order, ignores its args and returns null.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NonetViewAdviceClosure extends AroundClosure {

    public NonetViewAdviceClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioLiveRecordNonetView.handleClick((AudioLiveRecordNonetView) state[0],
            (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
