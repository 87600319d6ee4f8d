package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets an AspectJ around-advice resume a music-item click: run reads the holder, clicked view and
 * join point from state, by index in that order, and passes them to MusicHolder.handleClick.
 */
public class MusicHolderClickClosure extends AroundClosure {
    public MusicHolderClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MusicRcAdapter.MusicHolder.handleClick((MusicRcAdapter.MusicHolder) state[0],
                (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
