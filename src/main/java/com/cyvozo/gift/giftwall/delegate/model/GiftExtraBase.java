package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "extra" block of a gift: its description, and for an action gift (type 4) the event that
 * choosing it posts to the room.
 */
public class GiftExtraBase implements Cloneable {
    @SerializedName("gift_extra")
    public GiftExtra giftExtra;
    @SerializedName("event")
    public GiftWallEventAction event;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The action of an action gift: what it asks the room to open (a link or a page).
     */
    public static class GiftWallEventAction {
        @SerializedName("type")
        public String type;
        @SerializedName("link")
        public String link;
    }
}
