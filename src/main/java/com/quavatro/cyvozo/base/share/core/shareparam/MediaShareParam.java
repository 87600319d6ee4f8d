/*
 * Share parameters carrying a ShareMedia; the image and title getters read through it and return
 * null while no media is set.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

/**
 * 图文分享参数
 */

public class MediaShareParam extends ShareParam {

    private ShareMedia media;

    public ShareMedia getMedia() {
        return media;
    }

    public void setMedia(ShareMedia media) {
        this.media = media;
    }

    public ShareImage getImage() {
        return media == null ? null : media.getImage();
    }

    public String getMediaTitle() {
        return media == null ? null : media.getTitle();
    }
}
