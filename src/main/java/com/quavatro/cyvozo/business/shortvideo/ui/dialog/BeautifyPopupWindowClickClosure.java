/*
 * Holds the window, the clicked view and the click join point, and on run passes them, ignoring
 * run's own args, to BeautifyPopupWindow.onClickInternal, then returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BeautifyPopupWindowClickClosure extends AroundClosure {
    public BeautifyPopupWindowClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BeautifyPopupWindow.onClickInternal((BeautifyPopupWindow) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
