package com.quavatro.cyvozo.autotrack.model;

/**
 * Auto-track event: the app went to the background.
 */
public class TrackAppEnd {

    public String end_time;
}
