/*
 * Event carrying one flag, copied from the constructor's touch argument into enable.
 */
package com.quavatro.cyvozo.newcontributor.event;

public class SwipeBackEvent {
    // 是否允许侧滑返回
    public boolean enable;

    public SwipeBackEvent(boolean touch) {
        this.enable = touch;
    }
}
