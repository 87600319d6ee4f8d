package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure that replays the click advice. The state array holds the clicked object, the
 * View and the JoinPoint, in that order.
 */
public class LiveNoticeView3ClickClosure extends AroundClosure {
    public LiveNoticeView3ClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LiveNoticeView.NoticeClickListener.handleClick((LiveNoticeView.NoticeClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
