/*
 * Holds one RoomGoldCountDialog click (dialog, view and join point) so advice can run the click
 * handling later through run.
 */
package com.quavatro.cyvozo.business.room.acco.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomGoldCountDialogClickClosure extends AroundClosure {
    public RoomGoldCountDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads state in the order onClick builds it: 0 dialog, 1 view, 2 join point. args are
        // ignored and null is returned because handleClick is void.
        RoomGoldCountDialog roomGoldCountDialog = (RoomGoldCountDialog) state[0];
        RoomGoldCountDialog.handleClick(roomGoldCountDialog, (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
