/*
 * Wraps a back-button click for RoomVisitorAspect: run ignores its argument and casts the
 * constructor's state as view, clicked View and JoinPoint before calling handleBackClick.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SpecialSearchViewClickClosure extends AroundClosure {
    public SpecialSearchViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] stateObjects) {
       Object[] tempState = state;
       SpecialSearchView.handleBackClick((SpecialSearchView)tempState[0],(View)tempState[1],(JoinPoint)tempState[2]);
       return null;
    }
}
