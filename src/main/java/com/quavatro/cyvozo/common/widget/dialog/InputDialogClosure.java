/*
 * AspectJ around-closure: run ignores its own args, casts the three state slots to InputDialog,
 * View and JoinPoint, passes them to InputDialog.handleClick, and returns null.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InputDialogClosure extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        InputDialog.handleClick((InputDialog) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }

    public InputDialogClosure(Object[] state) {
        super(state);
    }
}
