package com.quavatro.cyvozo.mechanism.newshare.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The hint that invites a user to share, with the link it opens.
 */
public class ShareMarkModel implements ProguardKeep {
    public String content;
    public String buz_url;
}
