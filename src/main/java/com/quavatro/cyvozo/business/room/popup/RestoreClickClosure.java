/*
 * Around-advice closure for the live-room restore button: run takes the listener, view and join
 * point from state and calls RestoreClickListener.restoreLevel.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestoreClickClosure extends AroundClosure {
    public RestoreClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        RestoreClickListener.restoreLevel((RestoreClickListener) state[0], (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
