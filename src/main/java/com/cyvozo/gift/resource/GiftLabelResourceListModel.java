package com.cyvozo.gift.resource;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * All gift labels and the version of the list, cached with the gift resources.
 */
public class GiftLabelResourceListModel extends BaseModel {
    @SerializedName("version")
    public String version;
    @SerializedName("icon_info")
    public List<GiftLabelResourceModel> icon_info;
}
