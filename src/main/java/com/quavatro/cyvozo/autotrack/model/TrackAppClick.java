package com.quavatro.cyvozo.autotrack.model;

/**
 * Auto-track event: a click on a view that the remote config tracks.
 */
public class TrackAppClick {

    public String screen_name;

    public String xpath;

    public String key_id;
}
