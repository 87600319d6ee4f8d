/*
 * Lets RoomVisitorAspect resume LabelActivity's click handling: run ignores its argument and
 * unpacks the state captured at construction as activity, view and join point, so that order must
 * match onClick's args array.
 */
package com.quavatro.cyvozo.user.label.label;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LabelActivityClickClosure extends AroundClosure {
    public LabelActivityClickClosure(Object[] args) {
            super(args);
        }

    @Override
    public Object run(Object[] args) {
        Object[] state =  this.state;
        LabelActivity.handleClick((LabelActivity)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
