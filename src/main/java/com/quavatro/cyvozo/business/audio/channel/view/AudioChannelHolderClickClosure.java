/*
 * An AspectJ around-closure carrying the holder, view and join point in its state array. run casts
 * them in that order and calls AudioChannelHolder.handleClick, ignoring run's own args.
 */
package com.quavatro.cyvozo.business.audio.channel.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioChannelHolderClickClosure extends AroundClosure {
    public AudioChannelHolderClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioChannelHolder.handleClick((AudioChannelHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
