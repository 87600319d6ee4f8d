/*
 * AspectJ around-closure that resumes a StringDataForSendDialog click; its state holds the dialog,
 * the clicked view and the join point, in that order.
 */
package com.quavatro.cyvozo.common.widget.dialog.crop;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StringDataForSendClickClosure extends AroundClosure {

    public StringDataForSendClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The run argument is unused; null is returned because onClick is void.
        Object[] state = this.state;
        StringDataForSendDialog.handleClick((StringDataForSendDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
