/*
 * AspectJ around-closure that unpacks its state as the dialog, the clicked View and the JoinPoint,
 * in that order, and passes them to PKRankDaoWebDialog.handleClick, returning null.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PkRankDaoWebClickClosure extends AroundClosure {
    public PkRankDaoWebClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] object = this.state;
        PKRankDaoWebDialog.handleClick((PKRankDaoWebDialog) object[0], (View) object[1], (JoinPoint) object[2]);
        return null;
    }
}
