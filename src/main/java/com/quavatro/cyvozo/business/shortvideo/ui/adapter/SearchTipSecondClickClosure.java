/*
 * AspectJ around-closure whose run ignores its arguments and calls SearchTipAdapter$2.performClick
 * with the object, view and join point held in state, in that order.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchTipSecondClickClosure extends AroundClosure {
    public SearchTipSecondClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SearchTipAdapter$2.performClick((SearchTipAdapter$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
