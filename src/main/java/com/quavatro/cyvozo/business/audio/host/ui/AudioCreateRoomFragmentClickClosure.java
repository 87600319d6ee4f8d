package com.quavatro.cyvozo.business.audio.host.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * state must be {AudioCreateRoomFragment.OperClickListener instance, clicked View, JoinPoint}; args is ignored
 * and null is returned.
 */
public class AudioCreateRoomFragmentClickClosure extends AroundClosure {
    public AudioCreateRoomFragmentClickClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioCreateRoomFragment.OperClickListener.handleClick((AudioCreateRoomFragment.OperClickListener)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
