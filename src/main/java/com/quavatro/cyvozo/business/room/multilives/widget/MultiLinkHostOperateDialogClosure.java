package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for MultiLinkHostOperateDialog clicks. It reads target, view and join point from
 * the constructor state, in that order.
 */
public class MultiLinkHostOperateDialogClosure extends AroundClosure {
    public MultiLinkHostOperateDialogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        MultiLinkHostOperateDialog.handleClick((MultiLinkHostOperateDialog) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
