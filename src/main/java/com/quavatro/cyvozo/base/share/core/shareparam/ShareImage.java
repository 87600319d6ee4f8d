package com.quavatro.cyvozo.base.share.core.shareparam;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

/**
 * One image of a share, given as a URL (remote or a local path), a bitmap or a drawable resource.
 * A resource id of 0 means the app icon.
 */
public class ShareImage {

    private String url;
    private Bitmap bitmap;
    private int resId;

    public ShareImage(String url) {
        this.url = url;
    }

    public ShareImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ShareImage(@DrawableRes int resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResId() {
        return resId;
    }

    public boolean isBitmap() {
        return bitmap != null;
    }

    public boolean isUrl() {
        return bitmap == null && !TextUtils.isEmpty(url);
    }

    public boolean isNetImage() {
        return isUrl() && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
