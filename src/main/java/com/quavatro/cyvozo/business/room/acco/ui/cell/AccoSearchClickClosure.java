/*
 * AroundClosure that unpacks the state array built by AccoSearchCell.onClick (cell, view, join
 * point) and calls handleClick with it; run ignores its args and returns null.
 */
package com.quavatro.cyvozo.business.room.acco.ui.cell;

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
        AccoSearchCell.handleClick((AccoSearchCell) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
