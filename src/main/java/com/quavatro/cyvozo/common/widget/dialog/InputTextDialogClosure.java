/*
 * AspectJ around-closure: run ignores its own args, casts the three state slots to
 * InputTextDialog, View and JoinPoint, hands them to InputTextDialog.handleClick, and always
 * returns null.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InputTextDialogClosure extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        InputTextDialog.handleClick((InputTextDialog) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }

    public InputTextDialogClosure(Object[] state) {
        super(state);
    }
}
