package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class UserLinkApplyDialogClickClosure extends AroundClosure {
    public UserLinkApplyDialogClickClosure(Object[] state) {
        super(state);
    }

    /**
     * Passes the saved apply dialog, clicked view and join point to handleClick; args is ignored
     * and null returned.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        UserLinkApplyDialog.handleClick((UserLinkApplyDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
