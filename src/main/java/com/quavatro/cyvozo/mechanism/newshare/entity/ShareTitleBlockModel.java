package com.quavatro.cyvozo.mechanism.newshare.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The banner on top of the share panel: its image and the link it opens.
 */
public class ShareTitleBlockModel implements ProguardKeep {
    public String img;
    public String url;
}
