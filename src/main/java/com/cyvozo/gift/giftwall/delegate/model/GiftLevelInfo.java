package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only ints and strings, so the field-by-field clone that GiftModel.clone uses is a complete
 * copy.
 */
public class GiftLevelInfo implements Cloneable {
    @SerializedName("gift_level")
    public int giftLevel;

    @SerializedName("cur_level_exp")
    public int curLevelExp;

    @SerializedName("full_level_exp")
    public int fullLevelExp;

    @SerializedName("level_icon")
    public String levelIcon;

    @SerializedName("level_name")
    public String levelName;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
