/*
 * Carries a click on a MakeFriendUserLinkEndDialog as an AspectJ around closure, so an aspect
 * chooses when the dialog's onClickAdvice runs.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserLinkEndDialogClickClosure extends AroundClosure
{
    public UserLinkEndDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The dialog, view and join point come only from state captured at construction; args are
        // ignored.
        MakeFriendUserLinkEndDialog.onClickAdvice((MakeFriendUserLinkEndDialog)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
