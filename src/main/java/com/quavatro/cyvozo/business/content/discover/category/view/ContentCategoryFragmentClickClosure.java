package com.quavatro.cyvozo.business.content.discover.category.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the state of a click so the aspect can later run BackClickListener.handleClick.
 */
public class ContentCategoryFragmentClickClosure extends AroundClosure {
    public ContentCategoryFragmentClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // run ignores args and uses the state captured at click time: receiver, view, join point.
        Object[] state = this.state;
        BackClickListener.handleClick((BackClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
