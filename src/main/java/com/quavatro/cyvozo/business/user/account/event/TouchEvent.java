/*
 * Event object carrying a single touch flag, fixed at construction.
 */
package com.quavatro.cyvozo.business.user.account.event;

/**
 * 触摸事件
 */
public class TouchEvent {
    public boolean touch;

    public TouchEvent(boolean touch) {
        this.touch = touch;
    }

}
