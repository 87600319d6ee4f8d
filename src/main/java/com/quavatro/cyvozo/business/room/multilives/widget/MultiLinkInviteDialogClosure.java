/*
 * Around-advice closure that replays a MultiLinkInviteDialog click by handing the stored dialog,
 * clicked View and join point to handleClick.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MultiLinkInviteDialogClosure extends AroundClosure {
    public MultiLinkInviteDialogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Arguments to run are ignored; only the constructor's array is read.
        Object[] state = this.state;
        MultiLinkInviteDialog.handleClick((MultiLinkInviteDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
