/*
 * AspectJ around closure that keeps the state array [fragment, view, join point]; run ignores its
 * own args, passes those three values to VideoRecordFragment.handleClick and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VideoRecordFragmentClickClosure
extends AroundClosure {

    public VideoRecordFragmentClickClosure (Object[] args) {
        super(args);
    }

    @Override
    public Object run (Object[] args) {
        Object[] state = this.state;
        VideoRecordFragment.handleClick(((VideoRecordFragment)state[0]), ((View)state[1]), ((JoinPoint)state[2]));
        return null;
    }
}
