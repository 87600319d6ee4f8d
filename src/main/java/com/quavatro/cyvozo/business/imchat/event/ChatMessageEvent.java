package com.quavatro.cyvozo.business.imchat.event;

import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;

/**
 * A voice message of a private chat finished playing (TouchToHearView): carries the message whose
 * playback ended.
 */
public class ChatMessageEvent {
    public MessageInfo messageInfo;

    public ChatMessageEvent(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }
}
