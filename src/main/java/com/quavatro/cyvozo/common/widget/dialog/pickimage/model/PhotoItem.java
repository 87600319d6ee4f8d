/*
 * Mutable holder for one image with a thumbnail id, a path, and camera and selection flags that
 * both start false.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage.model;

public class PhotoItem {
    public int thumbnailId;
    public String path;

    public boolean camera = false;

    public boolean isSelected = false;

    public PhotoItem() {
        super();
    }

    public PhotoItem(int thumbnailId, String path) {
        super();
        this.thumbnailId = thumbnailId;
        this.path = path;
    }

}
