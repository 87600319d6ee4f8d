/*
 * Follow-button listener set by SendGiftSelectView.showLinkDetail: onClick wraps each click in a
 * join point and passes a SendGiftSelectViewFirstClickClosure to VisitorChecker.aroundClick, and
 * when that closure runs, onClickAdvice calls the outer view's toggleFollow.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

class SendGiftSelectView$1 implements View.OnClickListener {
    SendGiftSelectView$1(SendGiftSelectView sendGiftSelectView) {
        this.outer = sendGiftSelectView;
    }

    @Override
    public void onClick(View view) {
        // The click body runs through the visitor aspect's around advice.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, view);
        VisitorChecker checker = VisitorChecker.aspectOf();
        // Order must match the closure's casts: listener, clicked view, join point.
        Object[] state = {this, view, point};
        checker.aroundClick(new SendGiftSelectViewFirstClickClosure(state).linkClosureAndJoinPoint(69648));
    }
    /**
     * Only the outer view is needed; it toggles follow for the target it shows last.
     */
    static final void onClickAdvice(SendGiftSelectView$1 listener, View view, JoinPoint joinPoint) {
        listener.outer.toggleFollow();
    }

    static {
        initAspect();
    }

    private static void initAspect() {
        Factory factory = new Factory("SendGiftSelectView.java", SendGiftSelectView$1.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.widget.SendGiftSelectView$1", "android.view.View", "v", "", "void"), 156);
    }

    /**
     * Set by the static block when the class loads; it has no initializer, so that value stays.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

final SendGiftSelectView outer;

}
