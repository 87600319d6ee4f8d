/*
 * Defers CreateRoomDialog's click body so AspectJ advice can invoke it through run with the
 * captured dialog, View and JoinPoint.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link CreateRoomDialog}.
 */
public class CreateRoomDialogClickClosure extends AroundClosure {
    public CreateRoomDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Reads state positionally as dialog, View, JoinPoint; a different order throws
        // ClassCastException. Arguments passed to run go unused.
        Object[] state = this.state;
        CreateRoomDialog.onClickBody((CreateRoomDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
