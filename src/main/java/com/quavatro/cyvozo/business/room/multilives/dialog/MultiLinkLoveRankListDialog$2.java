/*
 * Click listener for the rank dialog's close area. Each click builds a join point, wraps it with
 * the listener and view in a LoveRankCloseClickClosure and hands it to the visitor aspect's around
 * advice, which proceeds into handleClick.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MultiLinkLoveRankListDialog$2 implements View.OnClickListener {
    /**
     * Set once by the static initializer and shared by every instance; onClick passes it to makeJP
     * on each click.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    final MultiLinkLoveRankListDialog dialog;

    static {
        initStaticPart();
    }

    private static void initStaticPart() {
        Factory factory = new Factory("MultiLinkLoveRankListDialog.java", MultiLinkLoveRankListDialog$2.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.multilives.dialog.MultiLinkLoveRankListDialog$2", "android.view.View",
                "v", "", "void"), 110);
    }

    MultiLinkLoveRankListDialog$2(MultiLinkLoveRankListDialog dialog) {
        this.dialog = dialog;
    }

    // the click is routed through the visitor aspect, which proceeds into handleClick
    @Override
    public void onClick(View v) {
        MultiLinkLoveRankListDialog$2 listener = this;
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        // The array order listener, view, join point must match the indices
        // LoveRankCloseClickClosure.run reads back.
        VisitorAspect.aspectOf().aroundOnClick(new LoveRankCloseClickClosure(new Object[]{listener, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(MultiLinkLoveRankListDialog$2 listener, View v, JoinPoint joinPoint) {
        // Closing only dismisses the rank dialog; unlike the reset listener it opens nothing else.
        listener.dialog.dismiss();
    }
}
