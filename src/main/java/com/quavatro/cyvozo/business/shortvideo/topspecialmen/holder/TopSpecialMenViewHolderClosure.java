/*
 * Carries one click's holder, view and join point, and when run passes them from its state array
 * to TopSpecialMenViewHolder.handleClick, ignoring run's own arguments and returning null.
 */
package com.quavatro.cyvozo.business.shortvideo.topspecialmen.holder;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopSpecialMenViewHolderClosure extends AroundClosure {
    public TopSpecialMenViewHolderClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        TopSpecialMenViewHolder.handleClick((TopSpecialMenViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
