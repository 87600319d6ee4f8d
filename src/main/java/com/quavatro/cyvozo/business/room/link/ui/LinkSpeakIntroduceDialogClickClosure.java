package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class LinkSpeakIntroduceDialogClickClosure extends AroundClosure {
    public LinkSpeakIntroduceDialogClickClosure(Object[] state) {
        super(state);
    }

    /**
     * Forwards the saved dialog, clicked view and join point to handleClick; the args array is
     * ignored, null returned.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LinkSpeakIntroduceDialog.handleClick((LinkSpeakIntroduceDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
