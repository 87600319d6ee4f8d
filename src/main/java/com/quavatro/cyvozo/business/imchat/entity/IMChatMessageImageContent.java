package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Image message body: url once uploaded, localUrl while only on this device.
 */
public class IMChatMessageImageContent implements ProguardKeep {
    public String url;
    public String localUrl;
    public int width;
    public int height;
}
