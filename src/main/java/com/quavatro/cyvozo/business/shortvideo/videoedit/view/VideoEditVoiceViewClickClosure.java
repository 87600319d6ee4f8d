/*
 * Lets around advice run a VideoEditVoiceView click: state must hold the view, the clicked View
 * and the JoinPoint in that order, and run passes them to handleClick and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VideoEditVoiceViewClickClosure extends AroundClosure {
    public VideoEditVoiceViewClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        VideoEditVoiceView.handleClick((VideoEditVoiceView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
