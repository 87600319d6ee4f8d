package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * A reminder shown in the chat after a gift.
 */
public class IMChatMessageGiftRemindContent implements ProguardKeep {
    public String content;
}
