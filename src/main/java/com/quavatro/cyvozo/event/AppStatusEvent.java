/*
 * Event that reports the app moving to the foreground or background, or an unknown state;
 * isForeground is true only for FOREGROUND.
 */
package com.quavatro.cyvozo.event;

/**
 * Represents an app status change event.
 */
public class AppStatusEvent {

    public enum Status {
        UNKNOWN,
        FOREGROUND,
        BACKGROUND
    }

    public final Status status;

    public AppStatusEvent(Status status) {
        this.status = status;
    }

    public boolean isForeground() {
        return status == Status.FOREGROUND;
    }
}
