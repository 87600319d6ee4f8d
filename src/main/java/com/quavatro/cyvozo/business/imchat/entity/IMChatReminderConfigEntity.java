package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The chat reminder settings from the server.
 */
public class IMChatReminderConfigEntity implements ProguardKeep {
    /**
     * Longest voice message, in seconds; 0 when the server gives none.
     */
    public int sound_uplimit;
}
