/*
 * Adapts one click for AspectJ around advice: its state array holds the TopicShareView, the
 * clicked View and the JoinPoint, which run passes to TopicShareView.onClickBody.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view.topic;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClickClosure extends AroundClosure {

    public ClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The cast order must match the array that TopicShareView.onClick builds: {this, v,
        // joinPoint}.
        TopicShareView.onClickBody((TopicShareView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
