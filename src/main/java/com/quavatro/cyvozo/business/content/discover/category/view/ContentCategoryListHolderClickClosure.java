/*
 * Adapts a ContentCategoryListHolder click to an AspectJ around closure: run unpacks the state
 * array as holder, view and join point, in that order, calls ContentCategoryListHolder.handleClick
 * and returns null.
 */
package com.quavatro.cyvozo.business.content.discover.category.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ContentCategoryListHolderClickClosure extends AroundClosure {
    public ContentCategoryListHolderClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ContentCategoryListHolder.handleClick((ContentCategoryListHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
