/*
 * Chat event holding a string type; consumed starts false until set.
 */
package com.quavatro.cyvozo.business.imchat.event;

public class ChatEvent {
    public String type;
    public boolean consumed = false;

    public ChatEvent(String eventType) {
        this.type = eventType;
    }
}
