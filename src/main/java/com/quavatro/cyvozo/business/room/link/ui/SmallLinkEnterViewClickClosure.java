package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class SmallLinkEnterViewClickClosure extends AroundClosure {
    public SmallLinkEnterViewClickClosure(Object[] state) {
        super(state);
    }

    /**
     * The saved enter view, clicked view and join point go to handleClick; args is ignored and
     * null returned.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SmallLinkEnterView.handleClick((SmallLinkEnterView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
