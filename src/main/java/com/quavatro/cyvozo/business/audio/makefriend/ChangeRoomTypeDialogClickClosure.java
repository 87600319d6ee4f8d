/*
 * Packages a pending click on a MakeFriendChangeRoomTypeDialog as an AspectJ around closure, so an
 * aspect can run the dialog's onEmptyViewClicked handler later.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChangeRoomTypeDialogClickClosure extends AroundClosure
{
    public ChangeRoomTypeDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args parameter is ignored: state must hold the dialog, the view and the join point
        // in that order, or these casts throw ClassCastException.
        MakeFriendChangeRoomTypeDialog.onEmptyViewClicked((MakeFriendChangeRoomTypeDialog)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}
