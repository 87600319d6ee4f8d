package com.quavatro.cyvozo.common.widget.emoji.model;

import java.io.Serializable;

/**
 * One emoji of the chat's emoji panel: its text, or the panel's delete key.
 */
public class Emojicon implements Serializable {

    private String emoji;

    /** The delete key of a panel page rather than an emoji. */
    public boolean isDelete;

    public Emojicon() {
    }

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
