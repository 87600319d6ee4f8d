package com.quavatro.cyvozo.business.imchat.event;

/**
 * An IM command for the room's views, by its type (e.g. "ADMIN_LIST_CHANGE" when the room's admin
 * list changed).
 */
public class ImChatEvent extends ChatEvent {

    public ImChatEvent(String type) {
        super(type);
    }
}
