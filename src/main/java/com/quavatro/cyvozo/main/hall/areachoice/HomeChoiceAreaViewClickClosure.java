/*
 * AspectJ around-closure built by HomeChoiceAreaView.onClick; running it ignores its arguments and
 * calls handleBackClick with the stored view, clicked View and join point.
 */
package com.quavatro.cyvozo.main.hall.areachoice;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeChoiceAreaViewClickClosure extends AroundClosure {
    public HomeChoiceAreaViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        HomeChoiceAreaView.handleBackClick((HomeChoiceAreaView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
