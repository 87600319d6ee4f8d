/*
 * Event carrying one event-type string, set at construction and publicly mutable.
 */
package com.quavatro.cyvozo.business.main.event;

public class EventTypeEvent {
    public String eventType;

    public EventTypeEvent(String eventType) {
        this.eventType = eventType;
    }
}
