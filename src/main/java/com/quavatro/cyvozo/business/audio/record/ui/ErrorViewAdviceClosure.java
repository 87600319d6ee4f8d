/*
 * Around-advice closure for error-view clicks: its state holds the view, the clicked View and the
 * join point, and run passes them to AudioLiveRecordErrorView.handleClick, ignoring its args and
 * returning null.
 */
package com.quavatro.cyvozo.business.audio.record.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ErrorViewAdviceClosure extends AroundClosure {

    public ErrorViewAdviceClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioLiveRecordErrorView.handleClick((AudioLiveRecordErrorView) state[0], 
            (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
