package com.quavatro.cyvozo.business.shortvideo.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around-closure that sends a click on to DismissOnClickListener.onClickAdvice.
 */
public class SlideIntroClickClosure extends AroundClosure {
    public SlideIntroClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state array holds the listener, the View and the JoinPoint, in that order.
        Object[] state = this.state;
        DismissOnClickListener.onClickAdvice((DismissOnClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
