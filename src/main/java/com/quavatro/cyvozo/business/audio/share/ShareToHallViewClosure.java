/*
 * Wraps a pending click on a ShareToHallView as an AspectJ around-closure, so advice can resume
 * the view's own click handling by calling run.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareToHallViewClosure extends AroundClosure {
    public ShareToHallViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        // The state slots must hold the view, clicked view and join point, in that order; run's
        // own args are ignored.
        ShareToHallView.dispatchClick((ShareToHallView) closureState[0], (View) closureState[1], (JoinPoint) closureState[2]);
        return null;
    }
}
