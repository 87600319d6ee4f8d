package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * A page of messages from the server; next_msgid is where the next older page starts.
 */
public class IMChatMessageResult implements ProguardKeep {
    public List<IMChatMessageAidEntity> msgs;
    public long next_msgid;
}
