/*
 * AspectJ around-closure for RankingListDialog.onClick: it unpacks its state as the dialog, the
 * View and the JoinPoint and runs handleEmptyClick, returning null.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RankingListClickClosure extends AroundClosure {
    public RankingListClickClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] object = this.state;
        RankingListDialog.handleEmptyClick((RankingListDialog) object[0], (View) object[1], (JoinPoint) object[2]);
        return null;
    }
}
