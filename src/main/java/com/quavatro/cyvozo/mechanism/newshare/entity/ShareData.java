/*
 * Plain holder for one share's type, text, link, image address and thumbnail.
 */
package com.quavatro.cyvozo.mechanism.newshare.entity;

import android.graphics.Bitmap;

public class ShareData {
    public int shareType;
    public String title;
    public String content;
    public String url;
    public String imageUrl;
    public Bitmap thumbnail;
}
