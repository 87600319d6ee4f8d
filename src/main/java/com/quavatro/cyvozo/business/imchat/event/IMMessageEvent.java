/*
 * Event carrying one MessageInfo; the constructor stores the reference it is given.
 */
package com.quavatro.cyvozo.business.imchat.event;

import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;

public class IMMessageEvent {
    public MessageInfo message;

    public IMMessageEvent(MessageInfo messageInfo) {
        this.message = messageInfo;
    }
}
