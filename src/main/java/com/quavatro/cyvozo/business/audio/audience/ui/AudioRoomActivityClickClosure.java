/*
 * Around-closure for AudioRoomActivity clicks: run ignores its argument and calls
 * AudioRoomActivity.handleClick with the stored activity, view and join point.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioRoomActivityClickClosure extends AroundClosure {
    public AudioRoomActivityClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        AudioRoomActivity.handleClick((AudioRoomActivity) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
