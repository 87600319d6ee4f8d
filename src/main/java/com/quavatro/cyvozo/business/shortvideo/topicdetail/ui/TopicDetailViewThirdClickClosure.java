/*
 * Wraps a back click as an AroundClosure. run unpacks the listener, View and JoinPoint stored in
 * state at construction in that order, passes them to NoNetworkBackClickListener.handleBackClick,
 * ignores its own args and returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicDetailViewThirdClickClosure extends AroundClosure {
        public TopicDetailViewThirdClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            NoNetworkBackClickListener.handleBackClick((NoNetworkBackClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
