/*
 * Click listener on ChargeView for the Alipay channel option. The static initializer sets the
 * shared join point part once per class. onClick packs itself, the view and a new join point into
 * an AlipayChannelClickClosure and passes it to RoomVisitorAspect's around advice. If the advice
 * proceeds, handleAlipaySelect sets pay channel 1 on the owning view.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChargeView$4 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart;
    final ChargeView chargeView;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ChargeView.java", ChargeView$4.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.commercial.pay.ui.view.ChargeView$4", "android.view.View", "v", "", "void"), 242);
    }

    ChargeView$4(ChargeView chargeView) {
        this.chargeView = chargeView;
    }

    @Override
    public void onClick(View v) {
        // A new join point is made for each click, while the static part is shared by all clicks.
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, joinPoint};
        // The order of this array must match the casts in AlipayChannelClickClosure.run.
        aspect.aroundOnClick(new AlipayChannelClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    static final void handleAlipaySelect(ChargeView$4 chargeView4, View v, JoinPoint pjp) {
        chargeView4.chargeView.setPayChannel(1);
    }
}
