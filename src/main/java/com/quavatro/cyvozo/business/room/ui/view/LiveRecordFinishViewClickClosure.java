/*
 * AspectJ around-closure for clicks on LiveRecordFinishView: run ignores its arguments, unpacks
 * the view, the clicked View and the JoinPoint from state in that order, calls handleClick and
 * returns null.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveRecordFinishViewClickClosure extends AroundClosure {
    public LiveRecordFinishViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        LiveRecordFinishView.handleClick((LiveRecordFinishView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
