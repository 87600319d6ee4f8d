/*
 * Around-closure for AudioRoomFragment$6 clicks: run ignores its argument and passes the stored
 * object, clicked view and join point to AudioRoomFragment$6.handleClick.
 */
package com.quavatro.cyvozo.business.audio.audience.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioRoomFragmentSixthClickClosure extends AroundClosure {
    public AudioRoomFragmentSixthClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        AudioRoomFragment$6.handleClick((AudioRoomFragment$6) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
