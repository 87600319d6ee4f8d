/*
 * Runs ChargeView$2's link click body when the around advice proceeds, passing on the listener,
 * view and join point that onClick packed into state.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChargeLinkClickClosure extends AroundClosure {
    public ChargeLinkClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Uses the state slots in the order 0, 1, 2 set by ChargeView$2.onClick, and ignores run's
        // own args.
        ChargeView$2.handleLinkClick((ChargeView$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
