/*
 * AspectJ around-advice closure that, when run, passes a captured click to
 * RoomChatterViewAdapter.ShareTicketViewHolder.handleClick.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * @see RoomChatterViewAdapter.ShareTicketViewHolder
 */
public class ShareTicketClickClosure extends AroundClosure {
    public ShareTicketClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Uses the array given at construction instead of run's args; slot 0 is the holder, 1 the
        // clicked View, 2 the JoinPoint, else a ClassCastException.
        Object[] state = this.state;
        RoomChatterViewAdapter.ShareTicketViewHolder.handleClick((RoomChatterViewAdapter.ShareTicketViewHolder) state[0],
                (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
