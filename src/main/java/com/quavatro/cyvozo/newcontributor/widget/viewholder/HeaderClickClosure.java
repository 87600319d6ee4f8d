/*
 * Around-advice closure for a header click: run unpacks the holder, the clicked View and the
 * JoinPoint from state slots 0 to 2, passes them to the holder's static onClickAdvice and returns
 * null.
 */
package com.quavatro.cyvozo.newcontributor.widget.viewholder;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HeaderClickClosure extends AroundClosure {
    public HeaderClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FirstContributorHeaderViewHolder.onClickAdvice((FirstContributorHeaderViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
