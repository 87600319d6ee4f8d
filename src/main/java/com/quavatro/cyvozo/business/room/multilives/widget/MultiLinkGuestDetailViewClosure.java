package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for MultiLinkGuestDetailView clicks. It reads target, view and join point from
 * the constructor state, in that order.
 */
public class MultiLinkGuestDetailViewClosure extends AroundClosure {
    public MultiLinkGuestDetailViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        MultiLinkGuestDetailView.handleClick((MultiLinkGuestDetailView) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
