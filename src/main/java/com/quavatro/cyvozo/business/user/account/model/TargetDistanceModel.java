/*
 * Response model for the target-distance request, where Gson reads the JSON info object into a
 * DistanceInfo.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class TargetDistanceModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("info")
    public DistanceInfo info;

}
