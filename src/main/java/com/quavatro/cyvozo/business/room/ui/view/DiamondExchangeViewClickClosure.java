package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure whose state holds the exchange view, the clicked view and the join point, in
 * that order; running it runs DiamondExchangeView.handleClick.
 */
public class DiamondExchangeViewClickClosure extends AroundClosure {

    public DiamondExchangeViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DiamondExchangeView.handleClick((DiamondExchangeView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
