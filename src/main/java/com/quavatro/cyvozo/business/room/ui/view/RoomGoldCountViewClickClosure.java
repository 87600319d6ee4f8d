/*
 * AspectJ around-closure for clicks on RoomGoldCountView: run ignores its arguments, unpacks the
 * view, the clicked View and the JoinPoint from state in that order, calls handleClick and returns
 * null.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomGoldCountViewClickClosure extends AroundClosure {
    public RoomGoldCountViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RoomGoldCountView.handleClick((RoomGoldCountView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
