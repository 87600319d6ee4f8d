/*
 * Holds the state array {DownloadToggleListener, clicked View, JoinPoint} that
 * DownloadToggleListener.onClick builds; run casts each slot back, calls that listener's static
 * handleClick and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DownloadToggleClosure extends AroundClosure {
    public DownloadToggleClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        EffectGridAdapter.DownloadToggleListener.handleClick((EffectGridAdapter.DownloadToggleListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
