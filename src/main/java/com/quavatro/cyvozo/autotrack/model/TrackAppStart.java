package com.quavatro.cyvozo.autotrack.model;

/**
 * Auto-track event: the app came to the foreground.
 */
public class TrackAppStart {

    public String start_time;
}
