/*
 * Closure that RoomVisitorAspect's around advice runs to carry on with a header click: state holds
 * the view, the clicked View and the join point in that order, and run forwards them to
 * TabLiveCategoryView.jumpToCategory.
 */
package com.quavatro.cyvozo.business.content.discover.tab.livecategory.view;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickAroundClosure extends AroundClosure {
    public OnClickAroundClosure(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] args) {
        // The args passed to run are ignored; only the stored state is used.
        Object[] state = this.state;
        TabLiveCategoryView.jumpToCategory((TabLiveCategoryView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
