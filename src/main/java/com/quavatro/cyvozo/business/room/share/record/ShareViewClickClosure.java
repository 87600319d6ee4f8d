/*
 * Closure an around advice runs to perform the real close click. Its state holds the
 * RoomRecordShareView, the clicked View and the JoinPoint, in that order, and these are passed to
 * handleCloseClick; run returns null.
 */
package com.quavatro.cyvozo.business.room.share.record;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShareViewClickClosure extends AroundClosure {
    public ShareViewClickClosure(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        RoomRecordShareView.handleCloseClick((RoomRecordShareView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
