/*
 * Defers a ManageAdapter member-row click to onInviteClicked. state[0] must be the listener,
 * state[1] the View and state[2] the JoinPoint, because run casts them in that order and a
 * different order fails with ClassCastException.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ManageMemberClickClosure extends AroundClosure {

    public ManageMemberClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object object = this.state[0];
        Object v = this.state[1];
        Object point = this.state[2];
        ManageAdapter$MemberHolder$1.onInviteClicked((ManageAdapter$MemberHolder$1) object, (View) v, (JoinPoint) point);
        return null;
    }
}
