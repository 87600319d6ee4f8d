/*
 * Holds one AccoSearchListDialog click (dialog, clicked view and join point) so advice can run the
 * click handling later through run.
 */
package com.quavatro.cyvozo.business.room.acco.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccoSearchListDialogClickClosure extends AroundClosure {
    public AccoSearchListDialogClickClosure(Object[] state) {
        super(state);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Ignores args and reads state in the order onClick builds it: 0 dialog, 1 view, 2 join
        // point. Reordering either side breaks these casts.
        AccoSearchListDialog accoSearchListDialog = (AccoSearchListDialog) state[0];
        AccoSearchListDialog.handleClick(accoSearchListDialog, (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
