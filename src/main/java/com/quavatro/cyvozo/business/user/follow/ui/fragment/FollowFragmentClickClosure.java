/*
 * Lets AspectJ around advice resume a MainFollowFragment click by calling its static handleClick
 * with the captured state.
 */
package com.quavatro.cyvozo.business.user.follow.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FollowFragmentClickClosure extends AroundClosure{
    public FollowFragmentClickClosure(Object[] state) { super(state); }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state array must hold the fragment, view and join point in that order; run always
        // returns null.
        MainFollowFragment.handleClick((MainFollowFragment)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
