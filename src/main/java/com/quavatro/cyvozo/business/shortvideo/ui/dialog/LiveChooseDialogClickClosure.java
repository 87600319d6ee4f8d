/*
 * Holds a LiveChooseDialog, the clicked view and the click join point, and on run passes them in
 * that order to LiveChooseDialog.onClickBody, ignoring run's args and returning null.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveChooseDialogClickClosure extends AroundClosure {
    public LiveChooseDialogClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LiveChooseDialog.onClickBody((LiveChooseDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
