package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * The conversations changed since the version the client sent.
 */
public class IMChatContactResult implements ProguardKeep {
    public List<IMChatContactAidEntity> chats;
    public long next_version_id;
}
