/*
 * Holds a captured array of fragment, view and join point; run ignores its own arguments, passes
 * those three to HomeHallFragment.handleTaskCenterClick and returns null.
 */
package com.quavatro.cyvozo.business.main.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeHallTaskCenterClickClosure extends AroundClosure {

    public HomeHallTaskCenterClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        HomeHallFragment.handleTaskCenterClick((HomeHallFragment) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
