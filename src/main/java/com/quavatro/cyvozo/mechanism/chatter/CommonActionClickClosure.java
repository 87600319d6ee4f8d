/*
 * AspectJ around-advice closure whose run sends a captured click to
 * RoomChatterViewAdapter.CommonActionViewHolder.handleClick.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * @see RoomChatterViewAdapter.CommonActionViewHolder
 */
public class CommonActionClickClosure extends AroundClosure {
    public CommonActionClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args passed to run are ignored; state from the constructor must be holder, clicked
        // View, JoinPoint, in that order, or a ClassCastException follows.
        Object[] state = this.state;
        RoomChatterViewAdapter.CommonActionViewHolder.handleClick((RoomChatterViewAdapter.CommonActionViewHolder) state[0],
                (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
