package com.quavatro.cyvozo.autotrack.model;

/**
 * Auto-track event: the minute heartbeat.
 */
public class TrackHeartBeat {

    public String time;
}
