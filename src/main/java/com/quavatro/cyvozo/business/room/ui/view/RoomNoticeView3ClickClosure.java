/*
 * AspectJ around-closure for clicks on RoomNoticeView$3: run ignores its arguments, unpacks the
 * listener, the clicked View and the JoinPoint from state in that order, calls handleClick and
 * returns null.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomNoticeView3ClickClosure extends AroundClosure {
    public RoomNoticeView3ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RoomNoticeView$3.handleClick((RoomNoticeView$3) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
