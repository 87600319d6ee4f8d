/*
 * AspectJ around-advice closure that, when run, passes a captured click to the static
 * RoomChatterFooterView.handleClick.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * @see RoomChatterFooterView
 */
public class RoomChatterFooterClickClosure extends AroundClosure {
    public RoomChatterFooterClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Ignores run's args; the constructor's array must hold the footer view, the clicked View
        // and the JoinPoint, in that order.
        Object[] state = this.state;
        RoomChatterFooterView.handleClick((RoomChatterFooterView) state[0],
                (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
