/*
 * Around-advice closure that replays a MultiLinkUserApplyWaitingDialog click by handing the stored
 * dialog, clicked View and join point to onClickBody.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MultiLinkUserApplyWaitingDialogClosure extends AroundClosure {
    public MultiLinkUserApplyWaitingDialogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Arguments to run are ignored; the constructor's array supplies all three values, in that
        // order.
        Object[] state = this.state;
        MultiLinkUserApplyWaitingDialog.onClickBody((MultiLinkUserApplyWaitingDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
