package com.quavatro.cyvozo.business.imchat.event;

/**
 * 私信事件: type 2 asks the contact lists to refresh, type 5 says a new message arrived.
 */
public class ChatMessageEvent2 {
    public int type;

    public ChatMessageEvent2(int type) {
        this.type = type;
    }
}
