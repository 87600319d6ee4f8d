/*
 * Opens a chat with the topic owner when the owner line in the header is tapped. onClick builds a
 * JoinPoint from the static clickPoint, packs this listener, the view and that point into a
 * HeaderOwnerClickClosure and hands it to VisitorChecker.aroundOnClick. The closure's run is what
 * reaches handleClick, which reads adminUid from the shared holder at click time.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.content.Context;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class TopicHeaderOwnerClickListener implements View.OnClickListener {

    /**
     * Shared header holder; its adminUid and sendTrack are read at click time, so later bind or
     * clear calls change what a tap does.
     */
    final TopicHeaderViewHolder holder;

    TopicHeaderOwnerClickListener(TopicHeaderViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // clickPoint is already built here because the static initializer runs before any instance
        // can exist.
        JoinPoint point = Factory.makeJP(clickPoint, this, this, v);
        VisitorChecker checker = VisitorChecker.getInstance();
        HeaderOwnerClickClosure closure = new HeaderOwnerClickClosure(new Object[]{this, v, point});
        checker.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }

    private static final JoinPoint.StaticPart clickPoint;

    /**
     * Acts only for a non-null view and adminUid above 0, so a header without an owner, or cleared
     * to 0, ignores taps. Tracking is sent before the chat opens, and the join point is unused.
     */
    final static void handleClick(TopicHeaderOwnerClickListener topicHeaderOwnerClickListener, View view, JoinPoint joinPoint) {
        if (view != null && topicHeaderOwnerClickListener.holder.adminUid > 0) {
            try {
                topicHeaderOwnerClickListener.holder.sendTrack();
                Integer integer = Integer.valueOf(topicHeaderOwnerClickListener.holder.adminUid);
                Context context = view.getContext();
                DmService dmService =  ServiceCenter.get(DmService.class);
                dmService.openUserChat(context, integer.intValue());
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    static {
        Factory factory = new Factory("TopicHeaderViewHolder.java", TopicHeaderOwnerClickListener.class);
        clickPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicHeaderViewHolder$1", "android.view.View", "v", "", "void"), 125);
    }

}
