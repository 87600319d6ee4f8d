/*
 * Around-advice closure that replays a MultiLinkPlayVideoView click by handing the stored view,
 * clicked View and join point to onClickAdvice.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MultiLinkPlayVideoViewClosure extends AroundClosure {
    public MultiLinkPlayVideoViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] state) {
        // The parameter is ignored; state2 is the array given to the constructor.
        Object[] state2 = this.state;
        MultiLinkPlayVideoView.onClickAdvice((MultiLinkPlayVideoView) state2[0], (View) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
