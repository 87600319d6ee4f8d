/*
 * Event that carries a single text message, given at construction.
 */
package com.quavatro.cyvozo.event;

public class MessageEvent {
    public String message = null;

    public MessageEvent(String msg) {
        this.message = msg;
    }
}
