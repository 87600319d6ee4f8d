package com.quavatro.cyvozo.mechanism.newshare.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * A mark the server puts on one share channel's button: the platform key and its icon URL.
 */
public class MarksModel implements ProguardKeep {
    public String platform;
    public String icon;
}
