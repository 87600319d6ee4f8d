/*
 * AspectJ around-advice closure whose run passes a captured click to the static
 * MsgBaseViewHolder.handleClick.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * @see MsgBaseViewHolder
 */
public class MsgBaseViewHolderClickClosure extends AroundClosure {
    public MsgBaseViewHolderClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // run's args go unused; the constructor's array must be the holder, the clicked View and
        // the JoinPoint, in that order.
        Object[] state = this.state;
        MsgBaseViewHolder.handleClick((MsgBaseViewHolder) state[0],
                (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
