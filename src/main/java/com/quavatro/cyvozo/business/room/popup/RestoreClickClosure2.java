/*
 * AspectJ closure holding a RestoreClickListener, the clicked View and the JoinPoint, in that
 * order, and passing them to RestoreClickListener.onClickAdvice when run.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestoreClickClosure2 extends AroundClosure {
    public RestoreClickClosure2(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        RestoreClickListener.onClickAdvice((RestoreClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
