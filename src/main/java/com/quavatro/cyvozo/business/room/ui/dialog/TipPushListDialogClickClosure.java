/*
 * Captures a TipPushListDialog click so AspectJ advice can invoke its click body through run with
 * the saved dialog, View and JoinPoint.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link TipPushListDialog}.
 */
public class TipPushListDialogClickClosure extends AroundClosure {
    public TipPushListDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Wrong types or order in the constructor array surface here as ClassCastException; the
        // objects argument is unused.
        Object[] state = this.state;
        TipPushListDialog.onClickBody((TipPushListDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
