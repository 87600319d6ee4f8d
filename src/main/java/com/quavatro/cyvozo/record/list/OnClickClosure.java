/*
 * Wraps a state array of the view, the clicked View and the JoinPoint so an around advice can call
 * run, which passes them to RecordListView.onClickBody and returns null.
 */
package com.quavatro.cyvozo.record.list;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickClosure extends AroundClosure {

    public OnClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RecordListView.onClickBody((RecordListView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
