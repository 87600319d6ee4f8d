/*
 * Wraps one link-apply click for AspectJ around advice, replaying the captured target, view and
 * join point into MultiLinkApplyListAdapter$1.onClickAdvised.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinkApplyClickClosure extends AroundClosure {
    public LinkApplyClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state array fixes the order target, view, join point; returning null suits the void
        // click target.
        MultiLinkApplyListAdapter$1.onClickAdvised((MultiLinkApplyListAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
