/*
 * Lets the visitor aspect run a voice type item click: onClick packs the listener, the clicked
 * View and the JoinPoint into state in that order, and run casts them back for handleClick and
 * returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VoiceTypeItemClickClosure extends AroundClosure {
    public VoiceTypeItemClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        VoiceTypeItemClickListener.handleClick((VoiceTypeItemClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
