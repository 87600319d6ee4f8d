package com.quavatro.cyvozo.business.imchat.entity.body;

/**
 * The kind-specific part of a MessageInfo; id is the message's id.
 */
public class MessageBody {
    public long id;
}
