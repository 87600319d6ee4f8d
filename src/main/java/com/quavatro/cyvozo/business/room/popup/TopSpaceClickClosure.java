/*
 * AspectJ closure holding a TopSpaceClickListener, the clicked View and the JoinPoint, in that
 * order, and passing them to TopSpaceClickListener.onClickAdvice when run.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopSpaceClickClosure extends AroundClosure {
    public TopSpaceClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        TopSpaceClickListener.onClickAdvice((TopSpaceClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
