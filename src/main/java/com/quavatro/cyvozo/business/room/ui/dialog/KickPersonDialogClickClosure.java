/*
 * Holds a KickPersonDialog click's dialog, View and JoinPoint so AspectJ advice can replay its
 * click body by calling run.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link KickPersonDialog}.
 */
public class KickPersonDialogClickClosure extends AroundClosure {
    public KickPersonDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Values come only from the constructor's array, not from the objects parameter; index
        // order dialog, View, JoinPoint is required.
        Object[] state = this.state;
        KickPersonDialog.onClickBody((KickPersonDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
