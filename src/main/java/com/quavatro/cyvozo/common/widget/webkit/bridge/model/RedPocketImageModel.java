/*
 * Gson mapping for a red-pocket share message, with its fields nested under data.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.google.gson.annotations.SerializedName;

public class RedPocketImageModel {

    @SerializedName("data")
    public RedPocketImageInfo data;

    public static class RedPocketImageInfo {

        @SerializedName("custom_title")
        public String customTitle;

        @SerializedName("qr_code_url")
        public String qrCodeUrl;

        @SerializedName("subtitle")
        public String subtitle;

        public String extraText;

        public String url;

        public String shareFrom;
    }

}
