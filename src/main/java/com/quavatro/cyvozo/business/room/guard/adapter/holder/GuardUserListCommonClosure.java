/*
 * Carries a click call from the AspectJ around-advice back into the holder. The state array is
 * built in GuardUserListCommonHolder.onClick as holder, view, join point. run ignores its args,
 * unpacks that state in the same order, and calls handlePortraitClick.
 */
package com.quavatro.cyvozo.business.room.guard.adapter.holder;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuardUserListCommonClosure extends AroundClosure {

    public GuardUserListCommonClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The indices and casts here depend on the exact array order built in
        // GuardUserListCommonHolder.onClick.
        GuardUserListCommonHolder.handlePortraitClick((GuardUserListCommonHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
