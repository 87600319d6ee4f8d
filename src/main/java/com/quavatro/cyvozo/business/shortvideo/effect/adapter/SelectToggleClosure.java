/*
 * Holds the state array {SelectToggleListener, clicked View, JoinPoint} that
 * SelectToggleListener.onClick builds; run casts each slot back, calls that listener's static
 * handleClick and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.effect.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelectToggleClosure extends AroundClosure {
    public SelectToggleClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        EffectGridAdapter.SelectToggleListener.handleClick((EffectGridAdapter.SelectToggleListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
