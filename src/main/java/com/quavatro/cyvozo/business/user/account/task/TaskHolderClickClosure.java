/*
 * An AspectJ around-closure whose run ignores its argument and forwards the captured state to
 * TaskCenterAdapter.TaskHolder.handleItemClick as holder, clicked view and join point.
 */
package com.quavatro.cyvozo.business.user.account.task;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskHolderClickClosure extends AroundClosure {
    public TaskHolderClickClosure(Object[] os) {
        super(os);

    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The state order must be holder, view, join point, or the casts throw.
        TaskCenterAdapter.TaskHolder.handleItemClick((TaskCenterAdapter.TaskHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
