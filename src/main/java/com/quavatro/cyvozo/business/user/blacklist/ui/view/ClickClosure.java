/*
 * Defers the BlackListView back-click handler, replaying the view, clicked View and join point
 * kept in its state array.
 */
package com.quavatro.cyvozo.business.user.blacklist.ui.view;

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
        // The casts rely on the index order view, View, join point; the arguments passed to run
        // are ignored.
        BlackListView.onBackClicked((BlackListView) state[0],(View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
