/*
 * Holds a gift message's name, gold value and unit; the JSON key "gold" fills the value field.
 */
package com.cyvozo.gift.resource;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class WorthyGiftPubMessageModel extends BaseModel {

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "gold")
    public int value;

    //单位
    public String unit = "钻";
}
