/*
 * Handles the back button on the no-network view. Each click builds an AspectJ join point and
 * passes it, with this listener and the clicked view, to RoomVisitorAspect.aroundOnClick inside a
 * TopicDetailViewThirdClickClosure. handleBackClick holds the back action itself: it finishes the
 * activity that hosts the TopicDetailView this listener was created with.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class NoNetworkBackClickListener implements View.OnClickListener {
    /**
     * Static description of the onClick execution. It is built once by the class initializer and
     * shared by the join points of every instance.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    final TopicDetailView topicDetailView;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("TopicDetailView.java", NoNetworkBackClickListener.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicDetailView$3", "android.view.View", "v", "", "void"), 196);
    }

    NoNetworkBackClickListener(TopicDetailView topicDetailView) {
        this.topicDetailView = topicDetailView;
    }

    @Override
    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        // The closure receives its arguments in this order: listener, view, join point.
        Object[] args = new Object[]{this, v, makeJP};
        aspectOf.aroundOnClick(new TopicDetailViewThirdClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Finishes the activity hosting topicDetailView. A context that is not a CyvoZoBaseActivity
     * throws ClassCastException, which is caught and only logged, so the page stays open.
     */
    static final void handleBackClick(NoNetworkBackClickListener clickListener, View v, JoinPoint joinPoint) {
        try {
            ((CyvoZoBaseActivity) clickListener.topicDetailView.getContext()).finish();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
