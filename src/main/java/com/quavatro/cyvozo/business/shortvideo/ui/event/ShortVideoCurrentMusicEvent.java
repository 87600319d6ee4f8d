/*
 * Event carrying one of the two scroll types, which the music list posts to the EventBus when the
 * user scrolls it.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.event;

public class ShortVideoCurrentMusicEvent {

    public static int SCROLL_UP = 0;
    public static int SCROLL_TO_THE_TOP = 1;
    private int type;

    public ShortVideoCurrentMusicEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
