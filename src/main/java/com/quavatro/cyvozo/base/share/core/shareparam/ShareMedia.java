package com.quavatro.cyvozo.base.share.core.shareparam;

/**
 * A piece of media (audio or video page) with its title and cover image.
 */
public class ShareMedia {

    private String title;
    private String mediaUrl;
    private ShareImage image;

    public ShareMedia(String title, String mediaUrl, ShareImage image) {
        this.title = title;
        this.mediaUrl = mediaUrl;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public ShareImage getImage() {
        return image;
    }
}
