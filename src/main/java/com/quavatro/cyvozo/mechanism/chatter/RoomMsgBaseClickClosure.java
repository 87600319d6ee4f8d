/*
 * AspectJ around-advice closure that sends a captured click to RoomMsgBaseViewHolder.onClickImpl
 * rather than to a handleClick method.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * @see RoomMsgBaseViewHolder
 */
public class RoomMsgBaseClickClosure extends AroundClosure {
    public RoomMsgBaseClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // run's args are unused; state must hold the holder, the clicked View and the JoinPoint in
        // that order, or casts fail.
        Object[] state = this.state;
        RoomMsgBaseViewHolder.onClickImpl((RoomMsgBaseViewHolder) state[0],
                (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
