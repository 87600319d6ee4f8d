package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class LinkSpeakShowViewClickClosure extends AroundClosure {
    public LinkSpeakShowViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Slots 0, 1 and 2 hold the show view, clicked view and join point; args is unused and
        // null always returned.
        Object[] linkSpeakShowViewClickClosureState = this.state;
        LinkSpeakShowView.handleClick((LinkSpeakShowView) linkSpeakShowViewClickClosureState[0], (View) linkSpeakShowViewClickClosureState[1], (JoinPoint) linkSpeakShowViewClickClosureState[2]);
        return null;
    }
}
