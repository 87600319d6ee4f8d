/*
 * Holds a click's target activity, clicked view and join point in an AspectJ around-closure;
 * running it passes them to LabelTagActivity.handleClick and returns null.
 */
package com.quavatro.cyvozo.user.label.tag;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LabelTagActivityClickClosure extends AroundClosure {
    public LabelTagActivityClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LabelTagActivity.handleClick((LabelTagActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
