/*
 * Gson mapping for a share message whose data object describes a share entry: type, link, title,
 * subtitle, image, message and allowed platforms.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享model
 */
public class ShareModel {

    @SerializedName("data")
    public ShareInfo data;

    public static class ShareInfo {

        /**
         * Each entry in infos is itself a ShareInfo, so one message can nest several share entries
         * inside the outer one.
         */
        @SerializedName("infos")
        public List<ShareInfo> infos;

        @SerializedName("type")
        public String type;

        @SerializedName("url")
        public String url;

        @SerializedName("title")
        public String title;

        @SerializedName("subtitle")
        public String subtitle;

        @SerializedName("platform")
        public ArrayList<String> platform;

        @SerializedName("image")
        public String image;

        @SerializedName("msg")
        public String msg;

        /**
         * Gson skips static fields by default, so these platform-name constants are never set from
         * JSON.
         */
        public static String PLATFORM_MOMENTS = "moments";
        public static String PLATFORM_WECHAT = "wechat";

    }

}
