/*
 * Wraps a fragment click body as an AspectJ around-closure, so that proceeding from around advice
 * runs the original handler.
 */
package com.quavatro.cyvozo.business.audio.base;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioRoomBaseAroundClosure extends AroundClosure {
    public AudioRoomBaseAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state array must hold the fragment, the clicked view and the join point, in that
        // order.
        AudioRoomBaseFragment.onClickAroundBody((AudioRoomBaseFragment) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
