/*
 * AspectJ around-closure for an info-card click: running it passes the stored dialog, clicked view
 * and join point, in that order, to the dialog's static click handler.
 */
package com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 信息卡点击事件的切面闭包
 */

public class RoomUserInfoAroundClosure extends AroundClosure {
    public RoomUserInfoAroundClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RoomUserInfoBaseDialog.handleClick((RoomUserInfoBaseDialog) state[0], (View) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
