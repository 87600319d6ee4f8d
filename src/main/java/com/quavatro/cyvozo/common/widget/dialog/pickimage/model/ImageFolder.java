/*
 * Plain data holder for one picker folder: its name, cover path and ImageItem list, plus counters
 * and a selected flag. Both constructors create the list, so it starts non-null.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage.model;

import java.util.ArrayList;

public class ImageFolder {
    public String name; // 文件夹名
    public String coverPath; // 第一张图片路径
    public ArrayList<ImageItem> images;//该文件夹下list
    public int imageCount;//该文件夹下图片的数量
    public int selectedCount;
    public boolean selected = false;

    public ImageFolder() {
        images = new ArrayList<ImageItem>();
    }

    public ImageFolder(String name) {
        this.name = name;
        images = new ArrayList<ImageItem>();
    }
}
