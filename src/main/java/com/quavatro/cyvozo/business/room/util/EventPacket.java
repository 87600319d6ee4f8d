/*
 * Collects events of one class together with the System.nanoTime value at creation, which
 * DelayedEventBus compares against its delay. Adding and counting are synchronized on the packet;
 * getEvents returns the backing list itself.
 */
package com.quavatro.cyvozo.business.room.util;

import java.util.ArrayList;
import java.util.List;

public class EventPacket<C> {

    private final List<C> events = new ArrayList<>();

    /**
     * Set once in the constructor, so a packet's age counts from its first event.
     */
    private final long createdNanos;

    public EventPacket() {
        createdNanos = System.nanoTime();
    }

    public void addEvent(C event) {
        synchronized (this) {
            events.add(event);
        }
    }

    public int getEventCount() {
        synchronized (this) {
            return events.size();
        }
    }

    public long getCreatedNanos() {
        return createdNanos;
    }

    public List<C> getEvents() {
        return events;
    }

    private Class<?> eventClass;

    public void setEventClass(Class<?> eventClass) {
        this.eventClass = eventClass;
    }

    public Class<?> getEventClass() {
        return eventClass;
    }
}
