/*
 * Click listener on ChargeView that opens a fixed web page in InKeWebActivity. The static
 * initializer builds the class's join point description once. Each onClick then wraps itself, the
 * view and a fresh join point in a ChargeLinkClickClosure and hands it to RoomVisitorAspect's
 * around advice. The actual work sits in handleLinkClick, which runs only if the advice proceeds
 * through that closure.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.view.View;

import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ChargeView$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickStaticPart;
    /**
     * Owning view; handleLinkClick takes its context to start the web activity.
     */
    final ChargeView chargeView;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ChargeView.java", ChargeView$2.class);
        // Describes a public void onClick(View v) execution; modifier "1" is Modifier.PUBLIC.
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.commercial.pay.ui.view.ChargeView$2", "android.view.View", "v", "", "void"), 194);
    }

    ChargeView$2(ChargeView chargeView) {
        this.chargeView = chargeView;
    }

    @Override
    public void onClick(View v) {
        // The this and target are both this listener, and the clicked view is the only argument.
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, joinPoint};
        // linkClosureAndJoinPoint ties the closure to the join point so the advice can proceed
        // into ChargeLinkClickClosure.run.
        aspect.aroundOnClick(new ChargeLinkClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Ignores v and pjp; it only needs the owning ChargeView's context.
     */
    static final void handleLinkClick(ChargeView$2 chargeView2, View v, JoinPoint pjp) {
        WebKitParam param = new WebKitParam("https://service.example/user_pay_android.html");
        InKeWebActivity.openLink(chargeView2.chargeView.getContext(), param);
    }
}
