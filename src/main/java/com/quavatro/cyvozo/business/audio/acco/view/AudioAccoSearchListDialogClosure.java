/*
 * Carries the dialog, the clicked view and the join point for RoomVisitorAspect's around advice.
 * When the advice proceeds, run unpacks them from state and calls the dialog's onClickHandler,
 * ignoring its own args and returning null.
 */
package com.quavatro.cyvozo.business.audio.acco.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioAccoSearchListDialogClosure extends AroundClosure {
    public AudioAccoSearchListDialogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioAccoSearchListDialog.onClickHandler((AudioAccoSearchListDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
