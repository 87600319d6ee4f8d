/*
 * Wraps a pending click on a ShareToHallDialog as an AspectJ around-closure, so advice can resume
 * the dialog's own click handling by calling run.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareToHallDialogClosure extends AroundClosure {
    public ShareToHallDialogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        // The state slots must hold the dialog, clicked view and join point, in that order; run's
        // own args are ignored.
        ShareToHallDialog.dispatchClick((ShareToHallDialog) closureState[0], (View) closureState[1], (JoinPoint) closureState[2]);
        return null;
    }
}
