package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * A user's card sent in a chat.
 */
public class IMChatMessageBusinessCardContent implements ProguardKeep {
    public int uid;
    public String nick;
    public String portrait;
    public String description;
}
