/*
 * Stores a RoomTipsDialog click so AspectJ advice can run onViewClicked afterwards with the saved
 * dialog, View and JoinPoint.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link RoomTipsDialog}.
 */
public class RoomTipsDialogClickClosure extends AroundClosure {
    public RoomTipsDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Casts slots 0 to 2 as dialog, View, JoinPoint, so any other order throws; run ignores
        // its argument and returns null.
        Object[] state = this.state;
        RoomTipsDialog.onViewClicked((RoomTipsDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
