/*
 * Wraps a DeviceFirstTelVerifyView click for AspectJ: run ignores its own argument, takes the view
 * owner, clicked view and join point from the stored state, calls _onViewClicked and returns null.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeviceFirstTelVerifyClickClosure extends AroundClosure {
    public DeviceFirstTelVerifyClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DeviceFirstTelVerifyView._onViewClicked((DeviceFirstTelVerifyView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
