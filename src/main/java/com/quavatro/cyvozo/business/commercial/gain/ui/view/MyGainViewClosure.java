/*
 * Around-closure whose run calls MyGainView.onClickHandler with the stored view, clicked View and
 * JoinPoint, in that order. It ignores args and returns null.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MyGainViewClosure extends AroundClosure{
    public MyGainViewClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] args) {
       MyGainView.onClickHandler((MyGainView)(this.state[0]),(View)(this.state[1]),(JoinPoint)(this.state[2]));
        return  null;
    }
}
