/*
 * Runs the click body of BannerFragment$ViewPagerAdapter$1 when the around advice proceeds, by
 * forwarding the three state slots (listener, view, join point) to its handleClicking.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BannerClickClosure extends AroundClosure {
    public BannerClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The casts assume the state array holds the listener, then the view, then the join point;
        // any other order fails with a ClassCastException.
        BannerFragment$ViewPagerAdapter$1.handleClicking((BannerFragment$ViewPagerAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
