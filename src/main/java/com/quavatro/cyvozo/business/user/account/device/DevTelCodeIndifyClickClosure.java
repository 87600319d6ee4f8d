/*
 * Wraps a DevTelCodeIndifyActivity click for AspectJ: run ignores its argument, takes the
 * activity, view and join point from the stored state, calls onClickBody and returns null.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DevTelCodeIndifyClickClosure extends AroundClosure {
    public DevTelCodeIndifyClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DevTelCodeIndifyActivity.onClickBody((DevTelCodeIndifyActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
