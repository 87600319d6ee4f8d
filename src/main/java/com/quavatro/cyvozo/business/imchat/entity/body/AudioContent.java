package com.quavatro.cyvozo.business.imchat.entity.body;

/**
 * A voice message's file (url, or the local path before upload) and length in seconds.
 */
public class AudioContent {
    public String url;
    public int duration;
}
