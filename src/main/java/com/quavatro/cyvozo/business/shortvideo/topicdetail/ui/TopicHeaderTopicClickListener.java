/*
 * Handles taps on the header's ranking link. onClick wraps this listener, the view and a JoinPoint
 * in a HeaderTopicClickClosure for VisitorChecker.aroundOnClick, and the closure's run calls
 * handleClick, which passes the holder's topic id to ShortVideoLauncher.openTopSpecialMenList.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.view.View;

import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class TopicHeaderTopicClickListener implements View.OnClickListener {

    final TopicHeaderViewHolder holder;

    TopicHeaderTopicClickListener(TopicHeaderViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickPoint, this, this, v);
        VisitorChecker checker = VisitorChecker.getInstance();
        HeaderTopicClickClosure closure = new HeaderTopicClickClosure(new Object[]{this, v, point});
        checker.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Assigned once by initJoinPoint from the static initializer, then reused for every JoinPoint
     * built in onClick.
     */
    private static JoinPoint.StaticPart clickPoint;

    final static void handleClick(TopicHeaderTopicClickListener topicHeaderTopicClickListener, View view, JoinPoint joinPoint) {
        // Taps with a null view, or before bind has set topicEntity, are ignored; the topic id is
        // read at click time, and the join point is unused.
        if (view != null && topicHeaderTopicClickListener.holder.topicEntity != null) {
            ShortVideoLauncher.openTopSpecialMenList(view.getContext(), topicHeaderTopicClickListener.holder.topicEntity.getTopicId());
        }
    }

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("TopicHeaderViewHolder.java", TopicHeaderTopicClickListener.class);
        clickPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicHeaderViewHolder$2", "android.view.View", "v", "", "void"), 150);
    }

}
