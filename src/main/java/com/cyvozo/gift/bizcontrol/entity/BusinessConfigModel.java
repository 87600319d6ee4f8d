/*
 * Describes, for Gson, a business-control config document: each @SerializedName gives the JSON
 * key, so a Java field can be renamed while the key string must keep matching the data. The top
 * level holds a seq number and a list of EntryType items. Each entry carries show, entry and buz
 * ids plus one Config with text, link, image, size and flag values and a list of BzType items.
 */
package com.cyvozo.gift.bizcontrol.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class BusinessConfigModel extends BaseModel {
    @SerializedName("seq")
    public int seq;
    @SerializedName("entries")
    public List<EntryType> entries;

    /**
     * A model built with this constructor starts with an empty, non-null entries list, so code can
     * iterate it when no entries were set.
     */
    public BusinessConfigModel() {
        this.entries = new ArrayList();
    }

    /**
     * EntryType and Config are non-static inner classes, so each instance is tied to an enclosing
     * instance and outside code must create one as outer.new EntryType().
     */
    public class EntryType {
        @SerializedName("show_id")
        public int show_id;
        @SerializedName("entry_id")
        public int entry_id;
        @SerializedName("buz_id")
        public int buz_id;
        @SerializedName("conf")
        public Config conf;

        public class Config {
            @SerializedName("bz_types")
            public ArrayList<BzType> bz_types = new ArrayList();
            @SerializedName("min")
            public int min;
            @SerializedName("content")
            public String content;
            @SerializedName("type")
            public String type;
            @SerializedName("href")
            public String href;
            @SerializedName("href_title")
            public String href_title;
            @SerializedName("href_type")
            public int href_type;
            @SerializedName("res_ids")
            public int[] res_ids;
            @SerializedName("icon_url")
            public String icon_url;
            @SerializedName("enabled")
            public int enabled;
            @SerializedName("button_tips")
            public String button_tips;
            @SerializedName("button_msg")
            public String button_msg;
            @SerializedName("base_width")
            public int base_width;
            @SerializedName("base_height")
            public int base_height;
            @SerializedName("button_title")
            public String button_title;
            @SerializedName("img")
            public String img;
            @SerializedName("frame_gap")
            public int frame_gap;
            @SerializedName("url")
            public String url;
            @SerializedName("hide_red")
            public int hide_red;
            @SerializedName("bk_width")
            public int bk_width;
            @SerializedName("bk_height")
            public int bk_height;
            @SerializedName("conversion_tips")
            public String conversion_tips;
            @SerializedName("package_id")
            public int package_id;
            @SerializedName("default_res_id")
            public int default_res_id;
        }
    }
}
