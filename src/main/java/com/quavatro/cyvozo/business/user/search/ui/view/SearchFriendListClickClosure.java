/*
 * Wraps a SearchFriendListView click for the around advice: run ignores its argument and casts the
 * constructor's state as view, clicked View and JoinPoint before calling handleViewClick.
 */
package com.quavatro.cyvozo.business.user.search.ui.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchFriendListClickClosure extends AroundClosure {

    public SearchFriendListClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] stateObjects) {
        Object[] tempState = state;
        SearchFriendListView.handleViewClick((SearchFriendListView)tempState[0],(View)tempState[1],(JoinPoint)tempState[2]);
        return null;
    }
}
