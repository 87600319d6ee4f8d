/*
 * Around-advice closure for MoreView clicks: run takes the view owner, clicked view and join point
 * from state and calls MoreView.notifyDismiss.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MoreViewClickClosure extends AroundClosure {
    public MoreViewClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        MoreView.notifyDismiss((MoreView) state[0], (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
