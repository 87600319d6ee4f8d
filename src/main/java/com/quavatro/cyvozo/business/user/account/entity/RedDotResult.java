/*
 * Red-dot response: seq versions the whole set, and entries holds one RedDot per entrance with
 * business id, version, entry id, content and show flag.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class RedDotResult extends BaseModel {
    @SerializedName("seq")  //（int 版本号。seq 不变，则直接使用磁盘缓存数据展示小红点）
    public int seq;
    @SerializedName("entries") // 入口数组
    public List<RedDot> entries = new ArrayList<>();

    public class RedDot {
        @SerializedName("buz_id")
        public int buz_id;
        @SerializedName("ver")
        public int ver;
        @SerializedName("entry_id")
        public int entry_id;
        @SerializedName("content")
        public String content;
        @SerializedName("show_dot")// 是否展示小红点。 1：表示展示，0：表示不展示
        public int show_dot;
    }
}
