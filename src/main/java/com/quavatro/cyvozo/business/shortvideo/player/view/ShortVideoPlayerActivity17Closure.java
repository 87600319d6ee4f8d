/*
 * AspectJ around-closure for clicks on ShortVideoPlayerActivity$17. run ignores its argument and
 * calls handleClick with the target, the View and the JoinPoint, which the constructor's array
 * must hold at indexes 0, 1 and 2.
 */
package com.quavatro.cyvozo.business.shortvideo.player.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShortVideoPlayerActivity17Closure extends AroundClosure {
    public ShortVideoPlayerActivity17Closure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ShortVideoPlayerActivity$17.handleClick((ShortVideoPlayerActivity$17) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
