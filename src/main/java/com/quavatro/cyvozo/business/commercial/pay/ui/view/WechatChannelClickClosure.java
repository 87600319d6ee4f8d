/*
 * When the around advice proceeds, calls ChargeView$3's WeChat select body with the listener, view
 * and join point held in the state array.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WechatChannelClickClosure extends AroundClosure {
    public WechatChannelClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The casts rely on the {listener, view, join point} order built in ChargeView$3.onClick;
        // run's own args are unused.
        ChargeView$3.handleWechatSelect((ChargeView$3) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
