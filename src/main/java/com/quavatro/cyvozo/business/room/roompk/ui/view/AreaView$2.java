/*
 * Click listener for the start-PK button found in the area dialog. Its onClick hands a closure to
 * RoomVisitorAspect.aroundOnClick in the same way as the back-button listener. handleStart holds
 * the click body, which asks the area presenter for energy data once an area has been set.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AreaView$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPointcut;
    /**
     * The owning AreaView, read for its areaBean and presenter fields.
     */
    final AreaView areaView;

    static {
        preClinit();
    }

    // Builds the static join point used by the woven onClick advice
    private static void preClinit() {
        Factory factory = new Factory("AreaView.java", AreaView$2.class);
        clickPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.view.AreaView$2",
                "android.view.View", "view", "", "void"), 92);
    }

    AreaView$2(AreaView areaView) {
        this.areaView = areaView;
    }

    /**
     * Does nothing until setArea has stored an area, and passes 1 where AreaView.setPresenter
     * passes 0. The presenter must be set by then, or the call throws.
     */
    static final void handleStart(AreaView$2 listener, View view, JoinPoint joinPoint) {
        if (listener.areaView.areaBean != null) {
            listener.areaView.presenter.loadEnergy(1);
        }
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
        RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
        // The array order matches handleStart's parameters.
        Object[] objects = new Object[3];
        objects[0] = this;
        objects[1] = view;
        objects[2] = joinPoint;
        ProceedingJoinPoint linkClosureAndJoinPoint = new AreaItemClickClosure(objects).linkClosureAndJoinPoint(69648);
        roomVisitorAspect.aroundOnClick(linkClosureAndJoinPoint);
    }
}
