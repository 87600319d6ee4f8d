package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopSpaceClickClosure extends AroundClosure {
    public TopSpaceClickClosure(Object[] state) {
        super(state);
    }

    /**
     * Ignores its argument and uses the state array stored at construction, which is read as
     * listener, view, join point.
     */
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        TopSpaceClickListener.onClickAdvice((TopSpaceClickListener) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
