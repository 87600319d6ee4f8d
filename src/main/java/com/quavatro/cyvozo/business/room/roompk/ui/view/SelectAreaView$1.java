/*
 * Handles clicks on the intro text. onClick wraps each click in a join point and passes it, with
 * the listener and view, to RoomVisitorAspect.aroundClick inside a closure. invokeClick holds the
 * work itself, which is opening the notice dialog of the owning SelectAreaView.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectAreaView$1 implements View.OnClickListener {
    /**
     * Built once when the class loads and shared by every click; each click's join point is made
     * from it.
     */
    private static JoinPoint.StaticPart clickStaticPart;
    final SelectAreaView selectAreaView;

    static {
        initStaticPart();
    }

    // Static join point describing the advised onClick execution.
    private static void initStaticPart() {
        Factory factory = new Factory("SelectAreaView.java", SelectAreaView$1.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.roompk.ui.view.SelectAreaView$1", "android.view.View", "view", "",
                "void"), 134);
    }

    SelectAreaView$1(SelectAreaView selectAreaView) {
        this.selectAreaView = selectAreaView;
    }

    /**
     * Static and given the listener as an argument, so it needs only the three values packed in
     * onClick.
     */
    static final void invokeClick(SelectAreaView$1 listener, View view, JoinPoint point) {
        listener.selectAreaView.showNotice();
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The array order must match the indexes SelectAreaViewClosure1 unpacks: listener,
        // view, join point.
        Object[] os = {this, view, point};
        aspect.aroundClick(new SelectAreaViewClosure1(os).linkClosureAndJoinPoint(69648));
    }
}
