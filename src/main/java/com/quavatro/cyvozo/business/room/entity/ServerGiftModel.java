/*
 * Serializable gift definition bound mostly by Gson to JSON keys, with resource, price, count,
 * display size and gesture settings plus a nested sub-resource, heart color and spine hint.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;

import java.io.Serializable;

public class ServerGiftModel implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("res_id")
    public int res_id;

    @SerializedName("name")
    public String name;

    @SerializedName("gold")
    public int gold;

    @SerializedName("point")
    public int point;

    @SerializedName("num")
    public int num;

    @SerializedName("repeat")
    public int repeat;

    /**
     * Has no SerializedName, so Gson matches it by its field name bundle.
     */
    public int bundle;

    @SerializedName("seq")
    public int seq;

    @SerializedName("no_clr_sc")
    public int no_clr_sc;

    /**
     * Unannotated, so Gson maps it by the field name heartColor.
     */
    public HeartColor heartColor;

    @SerializedName("type")
    public int type = 0;// 礼物类型 0 ：普通赠送礼物 1:全房间广播

    /**
     * Pins the Java serialization version so instances stay readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Created eagerly so it is non-null right after construction.
     */
    public SubResModel sub_res = new SubResModel();

    /**
     * 礼物大小 0代表礼物大礼物，1代表小礼物
     */
    @SerializedName("show_state")
    public int show_state;

    @SerializedName("gesture_switch")
    public int gesture_switch;
    // 礼物动画
    @SerializedName("gesture_resource")
    public int gesture_resource;

    public SpineHintModel mSpineHintModel;

    /**
     * Prints only the core fields; type, show_state, gesture values, sub_res and the spine hint
     * are left out.
     */
    @Override
    public String toString() {
        return "ServerGiftModel{" +
                "id=" + id +
                ", res_id=" + res_id +
                ", name='" + name + '\'' +
                ", gold=" + gold +
                ", point=" + point +
                ", num=" + num +
                ", repeat=" + repeat +
                ", bundle=" + bundle +
                ", seq=" + seq +
                ", heartColor=" + heartColor +
                '}';
    }
}
