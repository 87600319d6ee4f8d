/*
 * Packages a NearbyFilterDialog click so AspectJ advice can later call its static handleClick with
 * the stored dialog, View and JoinPoint.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link NearbyFilterDialog}.
 */
public class NearbyFilterDialogClickClosure extends AroundClosure {
    public NearbyFilterDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Each cast depends on slots 0, 1 and 2 holding dialog, View and JoinPoint; the click body
        // is void, hence null.
        Object[] state = this.state;
        NearbyFilterDialog.handleClick((NearbyFilterDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
