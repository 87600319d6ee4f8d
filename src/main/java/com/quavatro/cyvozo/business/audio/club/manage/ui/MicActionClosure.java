/*
 * Completes the action-button click deferred by MicAdapter$MicHolder$2.onClick. It unpacks
 * listener, View and JoinPoint from state and calls handleActionClick, which opens the cut-link
 * dialog, then returns null.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MicActionClosure extends AroundClosure {

    public MicActionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object object = this.state[0];
        Object v = this.state[1];
        Object point = this.state[2];
        MicAdapter$MicHolder$2.handleActionClick((MicAdapter$MicHolder$2) object, (View) v, (JoinPoint) point);
        return null;
    }
}
