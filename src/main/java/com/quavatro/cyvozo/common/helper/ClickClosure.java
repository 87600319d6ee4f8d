/*
 * Wraps a URL span click as an AspectJ around-closure; run unpacks the span, the clicked view and
 * the join point from state, in that order, and passes them to handleClick.
 */
package com.quavatro.cyvozo.common.helper;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClickClosure extends AroundClosure {
    public ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        SpanUtils.UrlClickSpan.handleClick((SpanUtils.UrlClickSpan) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
