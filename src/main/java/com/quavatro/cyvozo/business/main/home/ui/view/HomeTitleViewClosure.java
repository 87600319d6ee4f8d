/*
 * AspectJ around closure whose run ignores its argument array and calls
 * HomeTitleView.sendSearchTrack with the title view, the View and the JoinPoint held in state
 * slots 0 to 2.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeTitleViewClosure extends AroundClosure {
    public HomeTitleViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        HomeTitleView.sendSearchTrack((HomeTitleView) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
