/*
 * Gson-mapped pairing of a display-mode code, show_id, with the package's image, link, timing and
 * size settings in conf.
 */
package com.cyvozo.gift.giftpackage;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GiftPackageConfig extends BaseModel {

    @SerializedName("show_id")
    public int show_id;
    @SerializedName("conf")
    public GiftPackageConfigInfo conf;

}
