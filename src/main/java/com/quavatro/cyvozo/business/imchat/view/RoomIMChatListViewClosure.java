package com.quavatro.cyvozo.business.imchat.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomIMChatListViewClosure extends AroundClosure {
    public RoomIMChatListViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] ajc$this_) {
        Object[] ajc$state = this.state;
        RoomIMChatListView$1.handleClick((RoomIMChatListView$1) ajc$state[0], (View) ajc$state[1], (JoinPoint) ajc$state[2]);
        return null;
    }
}
