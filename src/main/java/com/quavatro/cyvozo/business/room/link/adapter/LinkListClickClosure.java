/*
 * Carries the click back from RoomVisitorAspect's around advice to LinkListViewHolder.handleClick,
 * using the holder, view and join point captured when it was built.
 */
package com.quavatro.cyvozo.business.room.link.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinkListClickClosure extends AroundClosure {

    public LinkListClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // run ignores its args parameter and uses the array given to the constructor. It returns
        // null because onClick is void.
        LinkListAdapter.LinkListViewHolder.handleClick((LinkListAdapter.LinkListViewHolder) state[0], (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
