package com.quavatro.cyvozo.business.room.popup;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The restore button reselects the current level, which resets both sliders to that level's
 * presets and hides the button again.
 */
class RestoreClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart staticPart;
    final PreLiveBeautySettingPopup popup;

    private static void initJoinPoint() {
        Factory factory = new Factory("PreLiveBeautySettingPopup.java", RestoreClickListener.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.popup.PreLiveBeautySettingPopup$2", "android.view.View", "v", "", "void"), 120);
    }

    static {
        initJoinPoint();
    }

    RestoreClickListener(PreLiveBeautySettingPopup popup) {
        this.popup = popup;
    }

    /**
     * Runs only when VisitorChecker invokes the closure. Reselecting the current level reapplies
     * its presets.
     */
    static final void onClickAdvice(RestoreClickListener restoreClickListener, View v, JoinPoint joinPoint) {
        restoreClickListener.popup.selectLevel(restoreClickListener.popup.level);
    }

    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(staticPart, this, this, v);
        VisitorChecker instance = VisitorChecker.getInstance();
        // The order (listener, view, join point) must match RestoreClickClosure2's indices.
        Object[] objArr = new Object[]{this, v, makeJP};
        instance.aroundOnClick(new RestoreClickClosure2(objArr).linkClosureAndJoinPoint(69648));
    }

}
