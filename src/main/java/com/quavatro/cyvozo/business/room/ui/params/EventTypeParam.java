/*
 * Wraps one event-type string, set by the constructor, publicly writable.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class EventTypeParam {
    public String eventType;

    public EventTypeParam(String eventType) {
        this.eventType = eventType;
    }
}
