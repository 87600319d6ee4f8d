/*
 * Carries one click's list view, clicked view and join point, and when run passes them from its
 * state array to TopSpecialMenListView.handleClick, ignoring run's own arguments and returning
 * null.
 */
package com.quavatro.cyvozo.business.shortvideo.topspecialmen.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopSpecialMenListViewClosure extends AroundClosure {
    public TopSpecialMenListViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        TopSpecialMenListView.handleClick((TopSpecialMenListView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
