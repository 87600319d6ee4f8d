package com.cyvozo.gift.enterroom;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One picture in a user's enter-room line: a level icon or badge (type 0) over an optional cover,
 * each named by its resource id in the enter-room image cache.
 */
public class EnterRoomItem implements Serializable {
    @SerializedName("type")
    private int type;
    @SerializedName("icon_id")
    private int iconId;
    @SerializedName("cover_id")
    private int coverId;

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public int getCoverId() {
        return coverId;
    }
}
