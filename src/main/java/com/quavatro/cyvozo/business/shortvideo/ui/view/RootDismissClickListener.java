/*
 * Click listener that closes a ShortVideoEditTitleInputDialog: a click goes as a closure holding
 * this listener, the view and a join point into VisitorChecker's aroundOnClick, and the dialog's
 * dismiss call is kept in onViewClickedBody rather than in onClick.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RootDismissClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPoint;

    static {
        // Runs before any instance exists, so clickPoint is ready when the first click builds its
        // join point.
        initClickPoint();
    }

    RootDismissClickListener(ShortVideoEditTitleInputDialog dialog) {
        this.dialog = dialog;
    }

    final ShortVideoEditTitleInputDialog dialog;

    private static void initClickPoint() {
        Factory factory = new Factory("ShortVideoEditTitleInputDialog.java", RootDismissClickListener.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoEditTitleInputDialog$3", "android.view.View", "v", "", "void"), 91);
    }

    static final void onViewClickedBody(RootDismissClickListener listener, View v, JoinPoint joinPoint) {
        listener.dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        VisitorChecker
                .aspectOf().aroundOnClick(new ShortVideoEditTitleInputDialog3ClickClosure(new Object[]{this, v, Factory.makeJP(clickPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }
}
