/*
 * Unpacks the array built in AnchorCenterView.onClick, in the order view, clicked View and join
 * point, then forwards all three to handleClick. run returns null because the click handler
 * returns void.
 */
package com.quavatro.cyvozo.business.user.anchorcenter.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that lets the click aspect proceed into AnchorCenterView.handleClick.
 */
public class ViewClickClosure extends AroundClosure {
    public ViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        AnchorCenterView view = (AnchorCenterView) state[0];
        View view1 = (View) state[1];
        JoinPoint joinPoint = (JoinPoint) state[2];
        AnchorCenterView.handleClick(view, view1, joinPoint);
        return null;
    }
}
