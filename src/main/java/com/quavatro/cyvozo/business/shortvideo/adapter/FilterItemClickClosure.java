/*
 * AroundClosure holding the filter click listener, the clicked view and the join point; run
 * ignores its own arguments, passes that saved state to VideoFilterAdapter$1.handleClick and
 * returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FilterItemClickClosure extends AroundClosure {
    public FilterItemClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        VideoFilterAdapter$1.handleClick((VideoFilterAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
