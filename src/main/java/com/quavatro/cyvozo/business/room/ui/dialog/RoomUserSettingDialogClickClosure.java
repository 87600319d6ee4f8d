/*
 * Keeps a RoomUserSettingDialog click's dialog, View and JoinPoint so AspectJ advice can call its
 * click body through run.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link RoomUserSettingDialog}.
 */
public class RoomUserSettingDialogClickClosure extends AroundClosure {
    public RoomUserSettingDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Reads only the constructor's array, never the objects parameter; slots must be dialog,
        // View, JoinPoint or a cast fails.
        Object[] state = this.state;
        RoomUserSettingDialog.onClickBody((RoomUserSettingDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
