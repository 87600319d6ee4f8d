/*
 * Carries a LinkInviteDialog, the clicked View and a JoinPoint in its state array. run ignores its
 * arguments, passes these three to LinkInviteDialog.handleClick and returns null.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinkInviteDialogClosure extends AroundClosure{
    public LinkInviteDialogClosure(Object state[]) {
        super(state);
    }
    @Override
    public Object run(Object[] args){
        Object[] state = this.state;
        LinkInviteDialog.handleClick((LinkInviteDialog) state[0],(android.view.View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
