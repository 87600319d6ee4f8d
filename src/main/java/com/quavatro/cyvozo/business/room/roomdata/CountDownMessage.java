/*
 * Pairs a countdown message text with its countdown time; both fields are public and mutable.
 */
package com.quavatro.cyvozo.business.room.roomdata;

/**
 * 直播间倒计时消息
 */
public class CountDownMessage {
    public String msg;
    public long countDownTime;

    public CountDownMessage(String msg, long counDownTime) {
        this.msg = msg;
        this.countDownTime = counDownTime;
    }
}
