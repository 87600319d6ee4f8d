package com.quavatro.cyvozo.business.audio.base.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the host chat view's click body for the visitor aspect's around advice. state is {view,
 * clicked View, JoinPoint}.
 */
public class AudioCreatorRoomChatClosure extends AroundClosure {
    public AudioCreatorRoomChatClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioCreatorRoomChatView.handleClick((AudioCreatorRoomChatView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
