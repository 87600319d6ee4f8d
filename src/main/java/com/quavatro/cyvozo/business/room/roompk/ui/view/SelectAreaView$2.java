/*
 * Handles clicks on the ranking layout. onClick packs the listener, the view and a fresh join
 * point into a closure for RoomVisitorAspect.aroundClick. invokeClick does the work, opening the
 * "ranking" dialog through the PkDialogController singleton with no payload.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectAreaView$2 implements View.OnClickListener {
    /**
     * Created once in the static block below, so it is set before any onClick can read it.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    final SelectAreaView selectAreaView;

    static {
        initStaticPart();
    }

    // Static join point describing the advised onClick execution.
    private static void initStaticPart() {
        Factory factory = new Factory("SelectAreaView.java", SelectAreaView$2.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.roompk.ui.view.SelectAreaView$2", "android.view.View", "view", "",
                "void"), 152);
    }

    SelectAreaView$2(SelectAreaView selectAreaView) {
        this.selectAreaView = selectAreaView;
    }

    static final void invokeClick(SelectAreaView$2 listener, View view, JoinPoint point) {
        // Casts the view's context, so the SelectAreaView must have been built with a
        // FragmentActivity; any other context throws ClassCastException here.
        FragmentManager fragmentManager = ((FragmentActivity) listener.selectAreaView.context).getSupportFragmentManager();
        PkDialogController.getInstance().showDialog(fragmentManager, "ranking", null);
    }

    @Override
    public void onClick(View view) {
        // A new join point per click, carrying this listener as both this and target, plus the
        // clicked view.
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The array order must match the indexes SelectAreaViewClosure2 unpacks: listener,
        // view, join point.
        Object[] os = {this, view, point};
        aspect.aroundClick(new SelectAreaViewClosure2(os).linkClosureAndJoinPoint(69648));
    }
}
