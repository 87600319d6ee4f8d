/*
 * Around-closure whose run unpacks an activity, a clicked view and a join point from its state and
 * passes them to BaseSearchActivity.handleClick.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BaseSearchClickClosure extends AroundClosure {
    public BaseSearchClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        BaseSearchActivity.handleClick((BaseSearchActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
