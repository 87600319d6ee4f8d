/*
 * Around-advice closure that unpacks the holder, clicked view and join point from its state array,
 * forwards them to EnterRoomMessageView.handleClick and returns null.
 */
package com.quavatro.cyvozo.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {
    public OnClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        EnterRoomMessageView.handleClick((EnterRoomMessageView.EnterRoomMsgViewHolder)
                state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
