/*
 * An AspectJ around-closure that forwards a link button click to
 * AudioUserLinkMicManager.trackLinkButtonClick.
 */
package com.quavatro.cyvozo.business.audio.link;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewClickAroundClosure extends AroundClosure {
    public ViewClickAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // It ignores args and uses state slots 0–2 in place of them.
        Object[] state = this.state;
        AudioUserLinkMicManager.trackLinkButtonClick((AudioUserLinkMicManager) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
