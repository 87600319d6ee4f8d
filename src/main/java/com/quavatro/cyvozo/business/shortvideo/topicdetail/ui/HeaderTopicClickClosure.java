/*
 * Wraps a topic-header click as an AroundClosure. run unpacks the listener, View and JoinPoint
 * stored in state at construction, calls TopicHeaderTopicClickListener.handleClick with them,
 * ignores its own args and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HeaderTopicClickClosure extends AroundClosure {
        public HeaderTopicClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            TopicHeaderTopicClickListener.handleClick((TopicHeaderTopicClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
