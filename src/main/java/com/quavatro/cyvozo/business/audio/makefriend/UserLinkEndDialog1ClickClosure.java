/*
 * Defers a click on the close listener nested in MakeFriendUserLinkEndDialog through an AspectJ
 * around closure, calling that listener's static onClickAdvice on run.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserLinkEndDialog1ClickClosure extends AroundClosure
{
    public UserLinkEndDialog1ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 must be a CloseClickListener rather than the dialog itself;
        // UserLinkEndDialogClickClosure is the one for the dialog's own clicks.
        MakeFriendUserLinkEndDialog.CloseClickListener.onClickAdvice((MakeFriendUserLinkEndDialog.CloseClickListener) state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
