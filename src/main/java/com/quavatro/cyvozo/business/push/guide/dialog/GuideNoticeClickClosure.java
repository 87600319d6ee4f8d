/*
 * Lets AspectJ around advice resume an intercepted notice-dialog click by passing the captured
 * state to the dialog's static handler.
 */
package com.quavatro.cyvozo.business.push.guide.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuideNoticeClickClosure extends AroundClosure {

    public GuideNoticeClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The args passed to run are ignored, so state must hold the dialog, the View and the join
        // point in that order.
        Object[] state = this.state;
        GuideNoticeDialog.handleOpenClick((GuideNoticeDialog)state[0],(View)state[1],(JoinPoint)state[2]);
        return null;
    }

}
