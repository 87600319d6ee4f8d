/*
 * Gson-mapped room gift package: count arrives as a string that the view parses, and ext_conf
 * carries the display settings.
 */
package com.cyvozo.gift.giftpackage;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RoomGiftPackageModel extends BaseModel {

    @SerializedName("count")
    public String count;

    @SerializedName("ext_conf")
    public GiftPackageConfig ext_conf;

    @SerializedName("package_id")
    public int package_id;
}
