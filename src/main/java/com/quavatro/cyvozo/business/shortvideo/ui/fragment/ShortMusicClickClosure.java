/*
 * Lets an around advice run a click later: run unpacks the fragment, view and join point from
 * state and passes them to ShortMusicTabFragment.handleClick.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShortMusicClickClosure extends AroundClosure {
    public ShortMusicClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        ShortMusicTabFragment.handleClick((ShortMusicTabFragment) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
