/*
 * Plain holder pairing a room message text with a countdown time, both public and initially the
 * constructor's arguments.
 */
package com.quavatro.cyvozo.business.room.message2;

public class CountDownMessage {

    public String text;
    public long countDownTime;

    public CountDownMessage(String text, long countDownTime) {
        this.text = text;
        this.countDownTime = countDownTime;
    }
}
