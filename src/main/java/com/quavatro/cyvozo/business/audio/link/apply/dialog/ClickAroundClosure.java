/*
 * Carries the dialog, view and join point that onClick packs, in that order, so the aspect can
 * later run the dialog's click handling.
 */
package com.quavatro.cyvozo.business.audio.link.apply.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that lets the click aspect run the dialog's original click handling.
 */
public class ClickAroundClosure extends AroundClosure {
    public ClickAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        AudioUserLinkApplyDialog dialog = (AudioUserLinkApplyDialog)closureState[0];
        View view = (View)closureState[1];
        JoinPoint point = (JoinPoint)closureState[2];
        AudioUserLinkApplyDialog.onClickInternal(dialog, view, point);
        return null;
    }
}
