/*
 * Carries the search view, the clicked view and the join point for RoomVisitorAspect's around
 * advice. When the advice proceeds, run unpacks them from state and calls the search view's
 * onClickHandler, ignoring its own args and returning null.
 */
package com.quavatro.cyvozo.business.audio.acco.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AudioAccoSearchListViewClosure extends AroundClosure {
    public AudioAccoSearchListViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioAccoSearchListView.onClickHandler((AudioAccoSearchListView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
