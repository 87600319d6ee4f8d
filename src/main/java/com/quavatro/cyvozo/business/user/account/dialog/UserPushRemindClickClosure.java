/*
 * Wraps a UserPushRemindDialog click for AspectJ: run ignores its argument, takes the dialog, view
 * and join point from the state given at construction, calls _handleOnClick and returns null.
 */
package com.quavatro.cyvozo.business.user.account.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserPushRemindClickClosure extends AroundClosure {
    public UserPushRemindClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        UserPushRemindDialog._handleOnClick((UserPushRemindDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
