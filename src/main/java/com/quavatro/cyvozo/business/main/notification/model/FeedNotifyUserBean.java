/*
 * Read-only record of the user named in a feed notification, filled only by deserialization since
 * no setters exist.
 */
package com.quavatro.cyvozo.business.main.notification.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The last user who acted on a feed, as a notification carries it.
 */
public class FeedNotifyUserBean implements ProguardKeep {
    /**
     * A long id, so user ids past the int range fit.
     */
    private long id;
    private int gender;
    private int level;
    private String location;
    private String nick;
    private String portrait;

    public long getId() {
        return id;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public String getLocation() {
        return location;
    }

    public String getNick() {
        return nick;
    }

    public String getPortrait() {
        return portrait;
    }
}
