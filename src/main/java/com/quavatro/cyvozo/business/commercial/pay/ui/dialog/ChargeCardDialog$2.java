/*
 * Click listener that switches its ChargeCardDialog to pay channel 1. onClick packs itself, the
 * view and a fresh join point into a ChargeCardDialog2Closure and passes it to
 * RoomVisitorAspect.aroundOnClick. The channel change happens in onClickBody when that closure is
 * run.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.dialog;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChargeCardDialog$2 implements android.view.View.OnClickListener {
    /**
     * Built once in the static initializer and shared by every click to make per-call join points.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    final ChargeCardDialog dialog;

    static {
        initJoinPoints();
    }

    ChargeCardDialog$2(ChargeCardDialog dialog) {
        this.dialog = dialog;
    }

    static final void onClickBody(ChargeCardDialog$2 listener, View view, JoinPoint point) {
        // Reached via ChargeCardDialog2Closure.run.
        listener.dialog.selectPayChannel(1);
    }

    @Override
    public void onClick(View view) {
        // The element order this, view, join point must match the casts in
        // ChargeCardDialog2Closure.run.
        RoomVisitorAspect.aspectOf().aroundOnClick(new ChargeCardDialog2Closure(new Object[]{this, view, Factory.makeJP(onClickJoinPoint, (Object)this, (Object)this, (Object)view)}).linkClosureAndJoinPoint(69648));
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ChargeCardDialog.java", ChargeCardDialog$2.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.commercial.pay.ui.dialog.ChargeCardDialog$2", "android.view.View", "v", "", "void"), 356);
    }
}
