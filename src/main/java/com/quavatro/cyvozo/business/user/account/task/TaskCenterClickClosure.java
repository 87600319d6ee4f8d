/*
 * An AspectJ around-closure whose run ignores its argument and forwards the state captured at
 * construction to TaskCenterActivity.handleBackClick as activity, view and join point.
 */
package com.quavatro.cyvozo.business.user.account.task;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskCenterClickClosure extends AroundClosure {
    public TaskCenterClickClosure(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The state array must hold exactly this order, or the casts throw ClassCastException.
        TaskCenterActivity.handleBackClick((TaskCenterActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
