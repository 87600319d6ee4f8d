package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Unpacks state as listener, view and join point, in that order, calls
 * InvitedFriendView$1.handleReject, and returns null.
 */
public class InvitedFriendClickClosure extends AroundClosure {
    public InvitedFriendClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] obj) {
        Object[] state = this.state;
        InvitedFriendView$1.handleReject((InvitedFriendView$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
