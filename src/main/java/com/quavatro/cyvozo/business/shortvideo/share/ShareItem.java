/*
 * Pairs a display name and image resource id with an abstract share() that each concrete option
 * implements.
 */
package com.quavatro.cyvozo.business.shortvideo.share;

public abstract class ShareItem {
    private int imageId;
    private String name;

    public ShareItem(String mShareNameStr, int mShareImageId) {
        imageId = mShareImageId;
        name = mShareNameStr;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public abstract void share();
}
