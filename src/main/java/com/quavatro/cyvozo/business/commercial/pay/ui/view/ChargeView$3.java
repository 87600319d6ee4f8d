/*
 * Click listener on ChargeView for the WeChat channel option. The static initializer creates the
 * join point description once. onClick routes the click through RoomVisitorAspect's around advice
 * using a WechatChannelClickClosure. Proceeding reaches handleWechatSelect, which sets pay channel
 * 2 on the owning view.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChargeView$3 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart;
    final ChargeView chargeView;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ChargeView.java", ChargeView$3.class);
        // Signature of a public void onClick(View v) method-execution join point on this class.
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.commercial.pay.ui.view.ChargeView$3", "android.view.View", "v", "", "void"), 235);
    }

    ChargeView$3(ChargeView chargeView) {
        this.chargeView = chargeView;
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, joinPoint};
        // The state array order {listener, view, join point} is what WechatChannelClickClosure.run
        // casts back from.
        aspect.aroundOnClick(new WechatChannelClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Only the owning view is used; v and pjp are ignored.
     */
    static final void handleWechatSelect(ChargeView$3 chargeView3, View v, JoinPoint pjp) {
        chargeView3.chargeView.setPayChannel(2);
    }
}
