package com.cyvozo.gift.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A label a gift can carry on the wall: its id and picture.
 */
public class GiftLabelResourceModel implements Serializable {
    @SerializedName("icon_id")
    public int icon_id;
    @SerializedName("icon_pic")
    public String icon_pic;
}
