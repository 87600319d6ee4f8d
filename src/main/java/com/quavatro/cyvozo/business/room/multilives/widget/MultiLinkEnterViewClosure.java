package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for MultiLinkEnterView clicks. run ignores its argument, unpacks the constructor
 * state and returns null.
 */
public class MultiLinkEnterViewClosure extends AroundClosure {
    public MultiLinkEnterViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        MultiLinkEnterView.onClickBody((MultiLinkEnterView) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
