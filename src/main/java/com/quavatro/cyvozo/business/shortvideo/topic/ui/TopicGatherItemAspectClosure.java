/*
 * AspectJ around closure for item clicks: run ignores its own arguments and calls
 * TopicGatherItemView.handleClick with the captured item view, clicked View and join point from
 * state, in that order, returning null.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicGatherItemAspectClosure extends AroundClosure {
    public TopicGatherItemAspectClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        TopicGatherItemView.handleClick((TopicGatherItemView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
