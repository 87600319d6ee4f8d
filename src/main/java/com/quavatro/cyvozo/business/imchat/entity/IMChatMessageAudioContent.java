package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * Voice message body: url once uploaded, localurl for the recorded file; duration in seconds.
 */
public class IMChatMessageAudioContent implements ProguardKeep {
    public String url;
    public String localurl;
    public int duration;
}
