/*
 * Around-advice closure that replays a MultiLinkEnterView click by passing its stored view,
 * clicked View and join point to onClickBody.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MultiLinkEnterViewClosure extends AroundClosure {
    public MultiLinkEnterViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The run arguments are ignored; only the constructor's array is read.
        Object[] state = this.state;
        MultiLinkEnterView.onClickBody((MultiLinkEnterView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
