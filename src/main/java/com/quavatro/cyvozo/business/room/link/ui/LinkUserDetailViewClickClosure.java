package com.quavatro.cyvozo.business.room.link.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven click body with the saved target, view and join point.
 */
public class LinkUserDetailViewClickClosure extends AroundClosure {
    public LinkUserDetailViewClickClosure(Object[] state) {
        super(state);
    }

    /**
     * The saved detail view, clicked view and join point go to handleClick; args is ignored and
     * null returned.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LinkUserDetailView.handleClick((LinkUserDetailView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
