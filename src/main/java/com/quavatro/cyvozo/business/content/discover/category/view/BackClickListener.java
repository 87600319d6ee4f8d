/*
 * Handles the category screen's back button. Each click is wrapped in an AspectJ join point and
 * handed to RoomVisitorAspect.aroundClick rather than acting directly. The static part describing
 * the click is built once, when the class loads. handleClick holds the actual action, finishing
 * the hosting activity.
 */
package com.quavatro.cyvozo.business.content.discover.category.view;

import android.view.View;

import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BackClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    private final ContentCategoryFragment fragment;
    static {
        initStaticParts();
    }

    BackClickListener(ContentCategoryFragment fragment) {
        this.fragment = fragment;
    }

    private static void initStaticParts() {
        Factory factory = new Factory("ContentCategoryFragment.java", BackClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.content.discover.category.view.ContentCategoryFragment$1", "android.view.View", "v", "", "void"), 94);
    }

    static final void handleClick(BackClickListener listener, View v, JoinPoint joinPoint) {
        listener.fragment.getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // The join point carries this listener as both this and target, plus the clicked view.
        JoinPoint makeJP = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect instance = RoomVisitorAspect.getInstance();
        instance.aroundClick(new ContentCategoryFragmentClickClosure(new Object[]{this, v, makeJP}).linkClosureAndJoinPoint(69648));
    }
}
