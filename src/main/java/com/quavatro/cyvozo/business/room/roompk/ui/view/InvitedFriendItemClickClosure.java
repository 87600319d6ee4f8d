package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Unpacks state as listener, view and join point, in that order, calls
 * InvitedFriendView$2.handleAgree, and returns null.
 */
public class InvitedFriendItemClickClosure extends AroundClosure {
    public InvitedFriendItemClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] obj) {
        Object[] state = this.state;
        InvitedFriendView$2.handleAgree((InvitedFriendView$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
