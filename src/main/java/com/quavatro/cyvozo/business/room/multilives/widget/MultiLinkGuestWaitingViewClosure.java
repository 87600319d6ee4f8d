/*
 * Around-advice closure that replays a MultiLinkGuestWaitingView click by handing the stored view,
 * clicked View and join point to handleClick.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MultiLinkGuestWaitingViewClosure extends AroundClosure {
    public MultiLinkGuestWaitingViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Arguments to run are ignored; the constructor's array supplies all three values.
        Object[] state = this.state;
        MultiLinkGuestWaitingView.handleClick((MultiLinkGuestWaitingView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
