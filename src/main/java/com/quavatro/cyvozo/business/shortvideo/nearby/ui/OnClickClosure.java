/*
 * Keeps the nearby view, the clicked View and the join point in its state array, in that order.
 * When run, it passes them to ShortVideoNearbyView.onClickBody and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {
    public OnClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ShortVideoNearbyView.onClickBody((ShortVideoNearbyView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
