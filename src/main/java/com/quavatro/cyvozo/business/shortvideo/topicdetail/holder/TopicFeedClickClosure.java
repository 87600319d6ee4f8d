/*
 * Around closure for TopicFeedViewHolder clicks: it carries the holder, clicked view and join
 * point, and forwards them to the static handleClick when run.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.holder;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 点击事件
 */

public class TopicFeedClickClosure extends AroundClosure{


    public TopicFeedClickClosure(Object[] data) {
        super(data);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads the captured state array, not args.
        TopicFeedViewHolder.handleClick((TopicFeedViewHolder)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
    }
}
