/*
 * Wraps a UserDeviceSafeActivity click for AspectJ: run ignores its argument, takes the activity,
 * view and join point from the state given at construction, calls _handleOnClick and returns null.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserDeviceSafeClickClosure extends AroundClosure {
    public UserDeviceSafeClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        UserDeviceSafeActivity._handleOnClick((UserDeviceSafeActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
