/*
 * Holds ContentObj, a Serializable set of four media URLs, each null until assigned.
 */
package com.quavatro.cyvozo.business.shortvideo.constant;

import java.io.Serializable;

public class FeedConstants {
    public static class ContentObj implements Serializable {
        public String gif_url;
        public String scale_url;
        public String cover_url;
        public String mp4_url;
    }
}
