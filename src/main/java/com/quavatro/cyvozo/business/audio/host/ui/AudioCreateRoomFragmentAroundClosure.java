/*
 * AroundClosure whose run ignores args and calls AudioCreateRoomFragment.handleClick with the
 * fragment, the View and the JoinPoint held in state slots 0, 1 and 2. It then returns null.
 */
package com.quavatro.cyvozo.business.audio.host.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioCreateRoomFragmentAroundClosure extends AroundClosure {
    public AudioCreateRoomFragmentAroundClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioCreateRoomFragment.handleClick((AudioCreateRoomFragment)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
