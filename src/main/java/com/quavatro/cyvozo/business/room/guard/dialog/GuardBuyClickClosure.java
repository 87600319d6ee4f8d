/*
 * An AspectJ around-closure whose run ignores its own arguments and replays a captured click:
 * state holds the dialog, the view and the join point, in that order, and they are passed to
 * GuardBuyDialog.onClickInternal.
 */
package com.quavatro.cyvozo.business.room.guard.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuardBuyClickClosure extends AroundClosure {
    public GuardBuyClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GuardBuyDialog.onClickInternal((GuardBuyDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
