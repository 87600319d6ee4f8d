/*
 * User-info listener set by SendGiftSelectView.showLinkDetail: onClick wraps each click in a join
 * point and hands a SendGiftSelectViewSecondClickClosure to VisitorChecker.aroundClick. When that
 * closure runs, onClickAdvice ends the link through the outer view's presenter and posts a
 * UserEvent for the captured model's user on the default EventBus.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.mechanism.event.UserEvent;

import de.greenrobot.event.EventBus;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SendGiftSelectView$2 implements View.OnClickListener {
    SendGiftSelectView$2(SendGiftSelectView sendGiftSelectView, LiveLinkModel liveLinkModel) {
        this.outer = sendGiftSelectView;
        this.liveLinkModel = liveLinkModel;
    }

    @Override
    public void onClick(View view) {
        // The click body runs through the visitor aspect's around advice.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, view);
        VisitorChecker checker = VisitorChecker.aspectOf();
        // Order must match the casts in SendGiftSelectViewSecondClickClosure.
        Object[] state = {this, view, point};
        checker.aroundClick(new SendGiftSelectViewSecondClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Needs setPresenter to have been called on the outer view; stopLink runs before the event is
     * posted.
     */
    static final void onClickAdvice(SendGiftSelectView$2 listener, View view, JoinPoint joinPoint) {
        listener.outer.presenter.stopLink();
        EventBus.getDefault().post(new UserEvent(listener.liveLinkModel.user));
    }

    static {
        initAspect();
    }

    private static void initAspect() {
        Factory factory = new Factory("SendGiftSelectView.java", SendGiftSelectView$2.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.widget.SendGiftSelectView$2", "android.view.View", "v", "", "void"), 162);
    }

    private static JoinPoint.StaticPart clickJoinPoint;

/**
 * The link model shown when this listener was created; its user is the subject of the posted
 * event.
 */
final LiveLinkModel liveLinkModel;

final SendGiftSelectView outer;

}
