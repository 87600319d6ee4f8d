/*
 * Holds the window, the clicked view and the click join point, and on run passes them, ignoring
 * run's args, to VideoCountDownPopupWindow.onClickInternal, then returns null.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VideoCountDownPopupWindowClickClosure extends AroundClosure {
    public VideoCountDownPopupWindowClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        VideoCountDownPopupWindow.onClickInternal((VideoCountDownPopupWindow) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
