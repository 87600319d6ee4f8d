/*
 * Click listener for the back button of the PK area title bar. onClick packs itself, the clicked
 * view and a join point into a closure and passes it to RoomVisitorAspect.aroundOnClick.
 * handleClick holds the click body, which closes the topmost PK dialog through PkDialogController.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AreaView$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPointcut;
    /**
     * The owning AreaView; its package-private context field supplies the fragment manager.
     */
    final AreaView areaView;

    static {
        preClinit();
    }

    // Builds the static join point used by the woven onClick advice
    private static void preClinit() {
        Factory factory = new Factory("AreaView.java", AreaView$1.class);
        clickPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.view.AreaView$1",
                "android.view.View", "view", "", "void"), 77);
    }

    AreaView$1(AreaView areaView) {
        this.areaView = areaView;
    }

    /**
     * The AreaView context must be a FragmentActivity, otherwise the cast throws. Only one
     * fragment is removed: the one on top of the controller stack.
     */
    static final void handleClick(AreaView$1 listener, View view, JoinPoint joinPoint) {
        FragmentActivity fragmentActivity = (FragmentActivity) listener.areaView.context;
        FragmentManager fragmentActManager = fragmentActivity.getSupportFragmentManager();
        PkDialogController.getInstance().removeTopFragment(fragmentActManager);
    }

    @Override
    public void onClick(View view) {
        // The listener serves as both this and target, and the view is the single argument.
        JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
        RoomVisitorAspect roomVisitorAspect = RoomVisitorAspect.getInstance();
        // Packed as listener, view, join point, which is the same order as handleClick's
        // parameters.
        Object[] objects = new Object[3];
        objects[0] = this;
        objects[1] = view;
        objects[2] = joinPoint;
        ProceedingJoinPoint linkClosureAndJoinPoint = new AreaClickClosure(objects).linkClosureAndJoinPoint(69648);
        roomVisitorAspect.aroundOnClick(linkClosureAndJoinPoint);
    }
}
