/*
 * Wraps one header-row click for AspectJ around advice: the captured holder, view and join point
 * are replayed into MultiContributorHeaderViewHolder.handleClick when the advice proceeds.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HeaderClickClosure extends AroundClosure {
    public HeaderClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args passed to run are ignored; the constructor's array supplies the holder at index
        // 0, the view at 1 and the join point at 2.
        MultiContributorHeaderViewHolder.handleClick((MultiContributorHeaderViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
