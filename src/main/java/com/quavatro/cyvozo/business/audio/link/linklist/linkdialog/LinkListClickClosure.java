/*
 * Around-advice closure for the adapter's row taps. run ignores its argument and calls
 * LinkListViewHolder.handleClick with the holder, view and join point stored at state indexes 0, 1
 * and 2, then returns null.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LinkListClickClosure extends AroundClosure {
    public LinkListClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] parms) {
        Object[] state = this.state;
        AudioLinkListAdapter.LinkListViewHolder.handleClick((AudioLinkListAdapter.LinkListViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
