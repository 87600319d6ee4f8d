package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

/**
 * "shareRedPocketImage": the picture that a red pocket share uses.
 */
public class RedPocketShareModel {

    public String action;

    public ImageData data;

    public static class ImageData {
        public String imageUrl;
        public String url;
        public String customTitle;
        public String shareFrom;
        public String from;
    }
}
