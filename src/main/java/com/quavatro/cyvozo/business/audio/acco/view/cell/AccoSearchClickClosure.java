/*
 * Holds a search cell, its clicked view and the join point for RoomVisitorAspect; run ignores its
 * argument and passes the stored three, in that order, to AudioAccoSearchCell.handleClick.
 */
package com.quavatro.cyvozo.business.audio.acco.view.cell;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccoSearchClickClosure extends AroundClosure {
    public AccoSearchClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AudioAccoSearchCell.handleClick((AudioAccoSearchCell) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
