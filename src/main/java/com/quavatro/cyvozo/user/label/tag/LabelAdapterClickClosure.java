/*
 * Holds a click's target, clicked view and join point in an AspectJ around-closure; running it
 * passes them to LabelAdapter$1.handleClick and returns null.
 */
package com.quavatro.cyvozo.user.label.tag;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LabelAdapterClickClosure extends AroundClosure {
    public LabelAdapterClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LabelAdapter$1.handleClick((LabelAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
