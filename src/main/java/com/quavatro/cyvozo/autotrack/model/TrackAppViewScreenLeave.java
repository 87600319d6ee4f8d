package com.quavatro.cyvozo.autotrack.model;

/**
 * Auto-track event: a page closed.
 */
public class TrackAppViewScreenLeave {

    public String screen_name;

    public String leave_screen_time;
}
