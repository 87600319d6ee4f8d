/*
 * Wraps a MakeFriendMatchView click as an AspectJ around closure so that an aspect triggers its
 * onClickAdvice method.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MatchViewClickClosure extends AroundClosure
{
    public MatchViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order is fixed as view, clicked widget, join point; changing it breaks these
        // casts.
        MakeFriendMatchView.onClickAdvice((MakeFriendMatchView)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
