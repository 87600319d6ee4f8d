/*
 * Around-advice closure for LiveMusicWindow clicks: run takes the window, view and join point from
 * state, in that order, and calls LiveMusicWindow.onNextClicked.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveMusicClickClosure extends AroundClosure {
    public LiveMusicClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        LiveMusicWindow.onNextClicked((LiveMusicWindow) state[0], (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
