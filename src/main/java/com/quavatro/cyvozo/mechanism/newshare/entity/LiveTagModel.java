package com.quavatro.cyvozo.mechanism.newshare.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The tag image shown on a live cover for one live type.
 */
public class LiveTagModel implements ProguardKeep {
    public String live_type;
    public String img;
}
