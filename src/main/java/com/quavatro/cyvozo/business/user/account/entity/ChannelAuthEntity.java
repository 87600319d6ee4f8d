/*
 * Gson-mapped response for a channel permission check: "data" carries a single boolean status,
 * which stays false when the field is absent.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 渠道权限
 */
public class ChannelAuthEntity extends BaseModel implements ProguardKeep {


    @SerializedName("data")
    public DataEntity data;

    public static class DataEntity implements ProguardKeep {


        @SerializedName("status")
        public boolean status;
    }
}
