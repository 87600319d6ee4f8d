/*
 * Wraps one user-list click for AspectJ around advice, replaying the captured target, view and
 * join point into MultiUserListAdapter$1.onClickAdvised.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserListClickClosure extends AroundClosure {
    public UserListClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state array fixes the order target, view, join point; null is returned because the
        // target returns nothing.
        MultiUserListAdapter$1.onClickAdvised((MultiUserListAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
