/*
 * Carries a countdown value and tip in one of two shapes, chosen by which constructor is called.
 */
package com.quavatro.cyvozo.mechanism.event;

/**
 * 倒计时事件
 */
public class CountDownEvent {
    public int countDown;
    public int range;
    public String tip;
    public int stay;
    public int channelId;
    public boolean start;

    /**
     * In this form channelId stays 0 and start stays false.
     */
    public CountDownEvent(int countDown, int range, String tip, int stay) {
        this.countDown = countDown;
        this.range = range;
        this.tip = tip;
        this.stay = stay;
    }

    /**
     * In this form range and stay both stay 0.
     */
    public CountDownEvent(int channelId, int countDown, String tip, boolean started) {
        this.channelId = channelId;
        this.countDown = countDown;
        this.tip = tip;
        this.start = started;
    }
}
