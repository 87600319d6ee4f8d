package com.quavatro.cyvozo.mechanism.event;

/**
 * MessageDispatcher under the name some screens use.
 */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return MessageDispatcher.getInstance();
    }
}
