/*
 * Click listener for the intro layout that sends each click through RoomVisitorAspect's around
 * advice instead of acting directly. The click body sits in onClickAdvice, which dismisses the
 * owning dialog when its dismissOnTouch flag is set. The join-point descriptor is built once at
 * class load and reused for every click.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener of the intro layout; the click body runs through the visitor aspect.
 */
class LiveSlideIntroAnimDialog$3 implements View.OnClickListener {
    
    /**
     * Describes the execution of onClick and is filled by the static initializer before any
     * instance exists.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    final LiveSlideIntroAnimDialog dialog;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("LiveSlideIntroAnimDialog.java", LiveSlideIntroAnimDialog$3.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.common.widget.dialog.LiveSlideIntroAnimDialog$3", "android.view.View", "v", "",
                "void"), 141);
    }
    
    LiveSlideIntroAnimDialog$3(LiveSlideIntroAnimDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        // Packs this listener, the view and a fresh join point into the closure's state array at
        // indexes 0, 1 and 2. The aspect then decides how the click proceeds.
        RoomVisitorAspect.aspectOf().aroundOnClick(new LiveSlideIntroAnimDialogClosure(new Object[]{
                this, v, Factory.makeJP(onClickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * Reads the flag on every click, so a change to dismissOnTouch after creation takes effect at
     * once.
     */
    static final void onClickAdvice(LiveSlideIntroAnimDialog$3 listener, View v, JoinPoint joinPoint) {
        if (listener.dialog.dismissOnTouch) {
            listener.dialog.dismiss();
        }
    }
}
