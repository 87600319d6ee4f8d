/*
 * Captures a NearbySelectDialog click so AspectJ advice can resume it by invoking handleClick
 * through run with the saved values.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link NearbySelectDialog}.
 */
public class NearbySelectDialogClickClosure extends AroundClosure {
    public NearbySelectDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Unpacks dialog, View and JoinPoint by position from the constructor's array; wrong types
        // there fail here, and run returns null.
        Object[] state = this.state;
        NearbySelectDialog.handleClick((NearbySelectDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
