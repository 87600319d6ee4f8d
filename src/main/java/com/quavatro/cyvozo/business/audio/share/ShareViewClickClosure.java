/*
 * Around-advice closure for AudioRoomShareView clicks: run takes the view, clicked View and join
 * point from its state, calls AudioRoomShareView.dispatchClick and returns null.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareViewClickClosure extends AroundClosure {
    public ShareViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioRoomShareView.dispatchClick((AudioRoomShareView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
 }
