/*
 * AspectJ around-closure whose state array holds, in order, the HomeTitleView, the clicked View
 * and the JoinPoint; run passes them to onClickSearchBody and returns null.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeTitleSearchClosure extends AroundClosure {
    public HomeTitleSearchClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        HomeTitleView.onClickSearchBody((HomeTitleView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
