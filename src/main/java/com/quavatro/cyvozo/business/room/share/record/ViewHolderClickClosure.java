/*
 * Closure RoomVisitorAspect runs to perform the real row click. Its state holds the ViewHolder,
 * the clicked View and the JoinPoint, in that order, and these are passed to
 * ViewHolder.handleClick; run returns null.
 */
package com.quavatro.cyvozo.business.room.share.record;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewHolderClickClosure extends AroundClosure {
    public ViewHolderClickClosure(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        RoomRecordShareAdapter.ViewHolder.handleClick((RoomRecordShareAdapter.ViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
