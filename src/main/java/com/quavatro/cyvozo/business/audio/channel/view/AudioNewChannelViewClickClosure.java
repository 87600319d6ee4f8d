/*
 * An AspectJ around-closure whose state holds, in order, an AudioNewChannelView, a View and a
 * JoinPoint. run casts them and passes them to AudioNewChannelView.handleClick, ignoring run's own
 * args.
 */
package com.quavatro.cyvozo.business.audio.channel.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioNewChannelViewClickClosure extends AroundClosure {
    public AudioNewChannelViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioNewChannelView.handleClick((AudioNewChannelView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
