/*
 * Wraps a RoomNewEqDialog click so AspectJ advice can proceed into handleClick later using the
 * captured dialog, View and JoinPoint.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link RoomNewEqDialog}.
 */
public class RoomNewEqDialogClickClosure extends AroundClosure {
    public RoomNewEqDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Slot order dialog, View, JoinPoint must match the constructor array; the objects
        // argument is never read, and null is returned.
        Object[] state = this.state;
        RoomNewEqDialog.handleClick((RoomNewEqDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
