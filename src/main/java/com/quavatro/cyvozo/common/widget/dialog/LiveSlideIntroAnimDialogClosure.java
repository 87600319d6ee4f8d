/*
 * AspectJ around-closure: run ignores its own args, casts state[0] to LiveSlideIntroAnimDialog$3,
 * state[1] to View and state[2] to JoinPoint, passes them to that type's handleClick, and returns
 * null.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LiveSlideIntroAnimDialogClosure extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        LiveSlideIntroAnimDialog$3.handleClick((LiveSlideIntroAnimDialog$3) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }

    public LiveSlideIntroAnimDialogClosure(Object[] state) {
        super(state);
    }
}
