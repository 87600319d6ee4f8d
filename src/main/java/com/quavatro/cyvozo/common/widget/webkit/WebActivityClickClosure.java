/*
 * An AspectJ around closure that, when run, sends a web activity click to
 * InKeWebActivity.onClick_aroundBody0.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebActivityClickClosure extends AroundClosure {
    public WebActivityClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds the activity, the clicked view and the join point in that order; the run
        // arguments are not used.
        InKeWebActivity.onClick_aroundBody0((InKeWebActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
