package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for MultiLinkUserApplyPreviewDialog clicks. The state must hold target, view and
 * join point in that order.
 */
public class MultiLinkUserApplyPreviewDialogClosure extends AroundClosure {
    public MultiLinkUserApplyPreviewDialogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        MultiLinkUserApplyPreviewDialog.onClickBody((MultiLinkUserApplyPreviewDialog) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
