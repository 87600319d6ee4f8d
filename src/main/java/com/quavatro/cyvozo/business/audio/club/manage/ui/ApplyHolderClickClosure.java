/*
 * Holds a deferred accept-button click for an around advice. state carries the listener, the
 * clicked View and its JoinPoint in that order, and run casts them, calls
 * ApplyAdapter$ApplyHolder$1.onAcceptClicked, ignores args and returns null.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ApplyHolderClickClosure extends AroundClosure {

    public ApplyHolderClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object object = this.state[0];
        Object v = this.state[1];
        Object point = this.state[2];
        ApplyAdapter$ApplyHolder$1.onAcceptClicked((ApplyAdapter$ApplyHolder$1) object, (View) v, (JoinPoint) point);
        return null;
    }
}
