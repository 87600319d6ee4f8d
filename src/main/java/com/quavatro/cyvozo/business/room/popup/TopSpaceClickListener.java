/*
 * Click listener for the space above the beauty popup that dismisses it, but routes each click
 * through VisitorChecker.aroundOnClick as AspectJ around advice: onClick wraps itself, the view
 * and a fresh JoinPoint in a TopSpaceClickClosure, and the dismiss in onClickAdvice happens only
 * if that advice runs the closure.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class TopSpaceClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart staticPart;
    final PreLiveBeautySettingPopup popup;

    /**
     * Called once from the static initializer; the static join point it builds is shared by every
     * click.
     */
    private static void initJoinPoint() {
        Factory factory = new Factory("PreLiveBeautySettingPopup.java", TopSpaceClickListener.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.popup.PreLiveBeautySettingPopup$1", "android.view.View", "v", "", "void"), 111);
    }

    static {
        initJoinPoint();
    }

    TopSpaceClickListener(PreLiveBeautySettingPopup popup) {
        this.popup = popup;
    }

    static final void onClickAdvice(TopSpaceClickListener TopSpaceClickListener, View v, JoinPoint joinPoint) {
        TopSpaceClickListener.popup.dismiss();
    }

    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(staticPart, this, this, v);
        VisitorChecker instance = VisitorChecker.getInstance();
        Object[] args = new Object[]{this, v, makeJP};
        instance.aroundOnClick(new TopSpaceClickClosure(args).linkClosureAndJoinPoint(69648));
    }

}
