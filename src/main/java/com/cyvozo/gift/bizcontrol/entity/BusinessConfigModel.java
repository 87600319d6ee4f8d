package com.cyvozo.gift.bizcontrol.entity;

import com.google.gson.a.c;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Config model with a sequence number and a list of entries; each entry carries three int ids and
 * one nested Config.
 */
public class BusinessConfigModel extends BaseModel {
    @c(a = "seq")
    public int seq;
    @c(a = "entries")
    public List<EntryType> entries;

    /**
     * entries starts as an empty list, so a model made by this constructor has a non-null list
     * until the field is reassigned.
     */
    public BusinessConfigModel() {
        this.entries = new ArrayList();
    }

    /**
     * Non-static inner class, so creating one in Java needs an enclosing BusinessConfigModel
     * instance.
     */
    public class EntryType {
        @c(a = "show_id")
        public int show_id;
        @c(a = "entry_id")
        public int entry_id;
        @c(a = "buz_id")
        public int buz_id;
        @c(a = "conf")
        public Config conf;

        public class Config {
            /**
             * Only bz_types starts non-null (empty). Every other Config field keeps its Java
             * default, 0 or null, until set.
             */
            @c(a = "bz_types")
            public ArrayList<BzType> bz_types = new ArrayList();
            @c(a = "min")
            public int min;
            @c(a = "content")
            public String content;
            @c(a = "type")
            public String type;
            @c(a = "href")
            public String href;
            @c(a = "href_title")
            public String href_title;
            @c(a = "href_type")
            public int href_type;
            @c(a = "res_ids")
            public int[] res_ids;
            @c(a = "icon_url")
            public String icon_url;
            @c(a = "enabled")
            public int enabled;
            @c(a = "button_tips")
            public String button_tips;
            @c(a = "button_msg")
            public String button_msg;
            @c(a = "base_width")
            public int base_width;
            @c(a = "base_height")
            public int base_height;
            @c(a = "button_title")
            public String button_title;
            @c(a = "img")
            public String img;
            @c(a = "frame_gap")
            public int frame_gap;
            @c(a = "url")
            public String url;
            @c(a = "hide_red")
            public int hide_red;
            @c(a = "bk_width")
            public int bk_width;
            @c(a = "bk_height")
            public int bk_height;
            @c(a = "conversion_tips")
            public String conversion_tips;
            @c(a = "package_id")
            public int package_id;
            @c(a = "default_res_id")
            public int default_res_id;
        }
    }
}
