package com.cyvozo.gift.fullscreen.event;

/**
 * Posted when a full-screen gift starts (chatClickable false) and when it ends (true): the room's
 * chat button follows it.
 */
public class FullscreenGiftStateEvent {
    public boolean chatClickable;

    public FullscreenGiftStateEvent(boolean chatClickable) {
        this.chatClickable = chatClickable;
    }
}
