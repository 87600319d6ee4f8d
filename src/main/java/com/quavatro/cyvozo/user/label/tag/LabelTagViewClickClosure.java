/*
 * Holds this view, the clicked view and the join point in an AspectJ around-closure; running it
 * calls LabelTagView.handleRbtnClick and returns null.
 */
package com.quavatro.cyvozo.user.label.tag;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LabelTagViewClickClosure extends AroundClosure {
    public LabelTagViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The indexes match the array that LabelTagView.onClick builds: target, then view, then
        // join point.
        LabelTagView.handleRbtnClick((LabelTagView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
