package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that replays the click advice. The state array holds the clicked object, the
 * View and the JoinPoint, in that order.
 */
public class RoomVideoRecordViewClickClosure extends AroundClosure {
    public RoomVideoRecordViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RoomVideoRecordView.handleRecordCancelClick((RoomVideoRecordView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
