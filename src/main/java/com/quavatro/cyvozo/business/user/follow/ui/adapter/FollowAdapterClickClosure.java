/*
 * Lets AspectJ around advice resume a FollowAdapter.UserHolder click by calling the static
 * handleClick with the captured state.
 */
package com.quavatro.cyvozo.business.user.follow.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FollowAdapterClickClosure extends AroundClosure{
    public FollowAdapterClickClosure(Object[] state) { super(state); }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state array must hold the holder, view and join point in that order; the args passed
        // to run are never read.
        FollowAdapter.UserHolder.handleClick((FollowAdapter.UserHolder)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
