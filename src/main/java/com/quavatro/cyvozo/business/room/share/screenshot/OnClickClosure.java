/*
 * Adapts a click to the around-advice closure form: run unpacks the state array that
 * ScreenshotShareDialog.onClick builds, in the fixed order dialog, clicked View, JoinPoint, and
 * passes them to ScreenshotShareDialog.onClickAdvice; the args parameter is ignored and run always
 * returns null.
 */
package com.quavatro.cyvozo.business.room.share.screenshot;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * @see com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect
 */
public class OnClickClosure extends AroundClosure {
    public OnClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        Object target = state[0];
        ScreenshotShareDialog screenshotShareDialog = (ScreenshotShareDialog) target;
        Object ctx = state[1];
        View view = (View) ctx;
        Object jp = state[2];
        JoinPoint joinPoint = (JoinPoint) jp;
        ScreenshotShareDialog.onClickAdvice(screenshotShareDialog, view, joinPoint);
        return null;
    }
}
