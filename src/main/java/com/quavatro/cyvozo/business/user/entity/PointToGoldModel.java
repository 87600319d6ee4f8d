/*
 * Reply to converting points into gold, with the gold count read from JSON key gold_num.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 用户积分转换元宝返回的数据model
 */
public class PointToGoldModel extends BaseModel {

    @SerializedName("gold_num")
    public int gold_num;//元宝数

}
