/*
 * Holds a tips dialog's picture, sizes, hot area and link as private fields behind plain getter
 * and setter pairs. No setter checks its value, so null strings, a null list and zero or negative
 * sizes pass through unchanged.
 */
package com.quavatro.cyvozo.business.room.entity;

import java.util.List;

/**
 * The picture of a room tips dialog, its sizes, the hot area that reacts to a tap and its link.
 */
public class RoomTipsDialogModel {

    private String image;
    private int baseWidth;
    private int bkWidth;
    private int bkHeight;
    /**
     * The setter stores the caller's list and the getter returns that same list, with no copy, so
     * a change made through either reference shows in this model.
     */
    private List<Integer> hotArea;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    public int getBkWidth() {
        return bkWidth;
    }

    public void setBkWidth(int bkWidth) {
        this.bkWidth = bkWidth;
    }

    public int getBkHeight() {
        return bkHeight;
    }

    public void setBkHeight(int bkHeight) {
        this.bkHeight = bkHeight;
    }

    public List<Integer> getHotArea() {
        return hotArea;
    }

    public void setHotArea(List<Integer> hotArea) {
        this.hotArea = hotArea;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
