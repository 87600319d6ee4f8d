/*
 * AspectJ around closure that keeps the state array [activity, view, join point]; run ignores its
 * own args, passes those three stored values to ShortVideoMusicActivity.handleCloseClick and
 * returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShortVideoMusicClickClosure
extends AroundClosure {

    public ShortVideoMusicClickClosure (Object[] args) {
        super(args);
    }

    @Override
    public Object run (Object[] args) {
        Object[] state = this.state;
        ShortVideoMusicActivity.handleCloseClick(((ShortVideoMusicActivity)state[0]), ((View)state[1]), ((JoinPoint)state[2]));
        return null;
    }
}
