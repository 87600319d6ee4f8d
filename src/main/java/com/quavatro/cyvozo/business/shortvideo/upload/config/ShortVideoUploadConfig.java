/*
 * Maps upload kinds (scale, cover, gif, mp4) to the type codes "1" to "4".
 */
package com.quavatro.cyvozo.business.shortvideo.upload.config;

public enum ShortVideoUploadConfig {
    UPLOAD_TYPE_SCALE("scale", "1"),
    UPLOAD_TYPE_COVER("cover", "2"),
    UPLOAD_TYPE_GIF("gif", "3"),
    UPLOAD_TYPE_MP4("mp4", "4");
    
    private String key;
    private String type;

    private ShortVideoUploadConfig(String key, String type) {
        this.key = key;
        this.type = type;
    }

    /**
     * Searches all values in order. For example, getType("gif") returns "3", while an unknown or
     * null key returns "".
     */
    public static String getType(String key) {
        for (ShortVideoUploadConfig item : values()) {
            if (item.key.equals(key)) {
                return item.type;
            }
        }
        return "";
    }
}
