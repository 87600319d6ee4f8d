/*
 * Gson-mapped pair of a level number and an image string.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

public class GiftDynamic {
    @SerializedName("level")
    public int level;
    @SerializedName("image")
    public String image;
}
