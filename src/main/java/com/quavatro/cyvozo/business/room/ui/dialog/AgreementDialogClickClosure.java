/*
 * Lets AspectJ advice run AgreementDialog's click body later, using the dialog, View and JoinPoint
 * captured in the state array.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that runs the original click body of {@link AgreementDialog}.
 */
public class AgreementDialogClickClosure extends AroundClosure {
    public AgreementDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        // Slots must hold dialog, View and JoinPoint in that order or the casts fail; the objects
        // argument is ignored and null is returned.
        Object[] state = this.state;
        AgreementDialog.onClickBody((AgreementDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
