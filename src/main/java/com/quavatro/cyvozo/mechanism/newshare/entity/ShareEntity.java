package com.quavatro.cyvozo.mechanism.newshare.entity;

import android.graphics.Bitmap;

/**
 * A web page to share to WeChat: its link, title, description and thumbnail image.
 */
public class ShareEntity {
    public String url;
    public String title;
    public String description;
    public Bitmap image;
}
