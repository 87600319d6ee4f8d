/*
 * An AspectJ around-closure whose run method takes the listener, clicked view and join point from
 * its state array, in that order, and passes them to MultiAnnouncementEditDialog.dispatchClick.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AnnouncementEditClickClosure extends AroundClosure {
    public AnnouncementEditClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MultiAnnouncementEditDialog.dispatchClick((MultiAnnouncementEditDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
