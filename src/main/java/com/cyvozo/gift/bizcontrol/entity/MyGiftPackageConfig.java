/*
 * Wraps a MyGiftPackageConf under the key config, next to an int show_id.
 */
package com.cyvozo.gift.bizcontrol.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class MyGiftPackageConfig extends BaseModel {
    @SerializedName("config")
    public MyGiftPackageConf config;
    @SerializedName("show_id")
    public int show_id;
}
