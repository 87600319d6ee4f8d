/*
 * AspectJ around-advice closure that, when run, sends a captured click to
 * RoomChatterViewAdapter.SystemMsgViewHolder.handleClick.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * @see RoomChatterViewAdapter.SystemMsgViewHolder
 */
public class SystemMsgClickClosure extends AroundClosure {
    public SystemMsgClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the constructor's array and ignores run's args; index 0 is the holder, 1 the
        // clicked View, 2 the JoinPoint, or the casts fail.
        Object[] state = this.state;
        RoomChatterViewAdapter.SystemMsgViewHolder.handleClick((RoomChatterViewAdapter.SystemMsgViewHolder) state[0],
                (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
