/*
 * Carries a tip's event type and message, optionally with a long countdown time.
 */
package com.quavatro.cyvozo.mechanism.event;

public class TipEvent {
    public String eventType;
    public String message;
    public long countDownTime;
    public TipEvent(String eventType, String message, long countDownTime){
        this.eventType = eventType;
        this.message = message;
        this.countDownTime = countDownTime;
    }

    /**
     * In this form countDownTime stays 0.
     */
    public TipEvent(String eventType, String message){
        this.eventType = eventType;
        this.message = message;
    }
}
