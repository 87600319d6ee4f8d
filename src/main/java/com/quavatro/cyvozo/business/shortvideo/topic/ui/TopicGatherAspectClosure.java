/*
 * AspectJ around closure for the back click: run ignores its own arguments and passes the captured
 * view, clicked View and join point from state to TopicGatherView.handleBackClick, then returns
 * null.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicGatherAspectClosure extends AroundClosure {
    public TopicGatherAspectClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        TopicGatherView.handleBackClick((TopicGatherView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
