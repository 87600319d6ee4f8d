/*
 * Wraps a first-contributor header click as an around closure: run unpacks the holder, clicked
 * view and join point from the state array, in that order, and calls handleClick.
 */
package com.quavatro.cyvozo.business.room.cell;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FirstContributorClickClosure extends AroundClosure {

    public FirstContributorClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        FirstContributorHeaderViewHolder.handleClick((FirstContributorHeaderViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null ;
    }

}
