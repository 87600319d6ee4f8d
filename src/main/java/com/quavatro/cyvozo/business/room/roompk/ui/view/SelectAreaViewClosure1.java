/*
 * Around closure whose run ignores its argument array, reads state slots 0, 1 and 2 as the
 * SelectAreaView$1 instance, View and JoinPoint, calls SelectAreaView$1.invokeClick, and returns
 * null.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ 环绕闭包，执行被织入的点击方法。
 */
public class SelectAreaViewClosure1 extends AroundClosure {
    public SelectAreaViewClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SelectAreaView$1.invokeClick((SelectAreaView$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
