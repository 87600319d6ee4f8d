/*
 * AspectJ around-closure that, when run, ignores its arguments and forwards the state captured at
 * construction to GiftNormalContributorActivity.onBackClick.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.activity;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {

    public OnClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state must hold the activity, the clicked view and the join point in that order, or the
        // casts throw.
        GiftNormalContributorActivity.onBackClick((GiftNormalContributorActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
