/*
 * AspectJ closure that lets around advice resume a click handled by GuestDialog.
 */
package com.quavatro.cyvozo.business.audio.club.apply.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuestDialogClickClosure extends AroundClosure {

    public GuestDialogClickClosure (Object[] args) {
        super (args);
    }

    @Override
    public Object run (Object[] args) {
        Object[] state = this.state;
        // State must hold dialog, view and join point in that order, or these casts fail; run's
        // own args are ignored.
        GuestDialog.handleClick((
         GuestDialog)state[0],
         (View)state[1],
         (JoinPoint)state[2]);
        return null;
    }
}
