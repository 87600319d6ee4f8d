package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import java.util.ArrayList;
import java.util.List;

/**
 * "shareUrl": what the page wants shared, with optional per-platform data and extra items.
 */
public class ShareInfoModel {

    public String action;

    public ShareInfoData data;

    public static class ShareInfoData {
        public String title;
        public String content;
        public String url;
        public String imgUrl;
        public String extraUrl;
        public ArrayList<String> imageUrls;
        public List<ExtraItem> extraItems;
    }

    /**
     * What one platform shares instead of the common data.
     */
    public static class ShareData {
        public static final String TYPE_WECHAT = "wechat";
        public static final String TYPE_MOMENTS = "moments";

        public String platform;
        public String title;
        public String content;
        public String url;
        public String imgUrl;
    }

    /**
     * An extra entry the page adds to the share panel.
     */
    public static class ExtraItem {
        public String title;
        public String icon;
        public String url;
    }
}
