/*
 * Handles clicks on the back button of the PK title bar in H5DialogFragment. onClick does not
 * close anything itself: it builds a join point for the call and packs this listener, the view and
 * that join point into an H5ClickClosure. It then hands the closure to
 * RoomVisitorAspect.aroundOnClick. Only when that advice proceeds does the closure call
 * onClickAdvice, which pops the top PK fragment.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class H5DialogFragment$2 implements View.OnClickListener {
    /**
     * Static description of onClick, built once in the static initializer and shared by every
     * click.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    final H5DialogFragment fragment;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("H5DialogFragment.java", H5DialogFragment$2.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.fragment.H5DialogFragment$2", "android.view.View", "view", "", "void"), 116);
    }

    H5DialogFragment$2(H5DialogFragment fragment) {
        this.fragment = fragment;
    }

    static final void onClickAdvice(H5DialogFragment$2 listener, View view, JoinPoint joinPoint) {
        FragmentActivity activity = listener.fragment.getActivity();
        // A fragment with no activity has no fragment manager to pop, so the click then removes
        // nothing.
        if (activity != null) {
            PkDialogController.getInstance().removeTopFragment(activity.getSupportFragmentManager());
        }
    }

    // The click handler runs through the visitor aspect's around advice.
    public void onClick(View view) {
        JoinPoint linkClosureAndJoinPoint = Factory.makeJP(clickJoinPoint, (Object) this, (Object) this, view);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        Object[] args = new Object[]{this, view, linkClosureAndJoinPoint};
        ProceedingJoinPoint linkClosureAndJoinPoint2 = new H5ClickClosure(args).linkClosureAndJoinPoint(69648);
        aspectOf.aroundOnClick(linkClosureAndJoinPoint2);
    }
}
