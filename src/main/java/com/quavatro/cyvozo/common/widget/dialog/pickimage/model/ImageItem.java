/*
 * Plain data holder for one picker image: a thumbnail id, a file path, and flags marking the
 * camera tile and the checked state.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage.model;

public class ImageItem {
    public int thumbnailId;
    public String path;
    public boolean camera = false;
    public boolean checked = false;

    public ImageItem() {
    }

    public ImageItem(int thumbnailId, String path) {
        this.thumbnailId = thumbnailId;
        this.path = path;
    }

}
