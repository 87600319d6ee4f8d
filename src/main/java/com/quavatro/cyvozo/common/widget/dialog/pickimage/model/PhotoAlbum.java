/*
 * Mutable holder for one album's name, cover path, image and video counts, selection flag and
 * image list, all as public fields.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage.model;

import java.util.ArrayList;

public class PhotoAlbum {

    // 相册名
    public String name;

    // 封面图片地址
    public String coverPath;

    public int imageCount;
    public int videoCount;

    public boolean selected = false;
    public ArrayList<PhotoItem> images = new ArrayList<PhotoItem>();

    public PhotoAlbum() {
        super();
    }

    public PhotoAlbum(String name) {
        super();
        this.name = name;
    }

}
