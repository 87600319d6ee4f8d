/*
 * Serializable value for one gallery entry, holding an image path, size, date, a MediaStore
 * thumbnail id, an optional LocalVideo, and selection flags that the adapter toggles.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import com.quavatro.cyvozo.business.shortvideo.entity.LocalVideo;

import java.io.Serializable;

public class GalleryMediaItem implements Serializable {
    public static final int VIDEO_RECORD = 1;
    public static final int VIDEO_LOCAL = 2;

    public int type;
    public String picUrl;
    public int picW;
    public int picH;
    public String date;
    public boolean isSelected;
    public boolean disable;
    public LocalVideo localVideo;
    public int videoType;
    //视频长度限制
    public boolean durationLimit;
    public int thumbnailId;


    public GalleryMediaItem(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GalleryMediaItem)) return false;

        GalleryMediaItem other = (GalleryMediaItem)o;

        // Identity is type plus picUrl plus localVideo, with null matching only null. The
        // selection flags are ignored, so an item keeps its equality and hash while toggled, which
        // selectedItems.indexOf and remove depend on.
        return type == other.type &&
                (picUrl != null ? picUrl.equals(other.picUrl) : other.picUrl == null) &&
                (localVideo != null ? localVideo.equals(other.localVideo) : other.localVideo == null);

    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (picUrl != null ? picUrl.hashCode() : 0);
        result = 31 * result + (localVideo != null ? localVideo.hashCode() : 0);
        return result;
    }
}
