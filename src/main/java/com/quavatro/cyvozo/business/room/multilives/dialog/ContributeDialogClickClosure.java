/*
 * An AspectJ around-closure whose run method takes the listener, clicked view and join point from
 * its state array, in that order, and passes them to MultiContributeDialog$1.handleClick.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ContributeDialogClickClosure extends AroundClosure {
    public ContributeDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MultiContributeDialog$1.handleClick((MultiContributeDialog$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
