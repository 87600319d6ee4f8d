package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The other side of a conversation, as stored in the contact's contact_user JSON.
 */
public class IMChatUserEntity implements ProguardKeep {
    public int id;
    public String nick;
    public String portrait;
    public int gender;
    public int level;
    public String relation;
    public int is_send_gift;

    public String getPortrait() {
        return portrait;
    }
}
