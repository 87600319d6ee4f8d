/*
 * EventBus event that carries a single boolean sender flag to subscribers.
 */
package com.quavatro.cyvozo.business.room.link.event;

public class SenderFlagEvent {
    public boolean sender;

    public SenderFlagEvent(boolean sender) {
        this.sender = sender;
    }
}
