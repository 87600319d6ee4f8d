/*
 * Lets around advice run a VideoEditBottomView click: state must hold the view, the clicked View
 * and the JoinPoint in that order, and run passes them to handleClick and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VideoEditBottomViewClickClosure extends AroundClosure {
    public VideoEditBottomViewClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        VideoEditBottomView.handleClick((VideoEditBottomView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
