/*
 * Maps one bz_types item: an int bz_type and a string live_type.
 */
package com.cyvozo.gift.bizcontrol.entity;

import com.google.gson.annotations.SerializedName;

public class BzType {
    @SerializedName("bz_type")
    public int bz_type;
    @SerializedName("live_type")
    public String live_type;
}
