/*
 * Bean for one liked-tag group: a title and its items, plus two view-side fields that the UI fills
 * in before display.
 */
package com.quavatro.cyvozo.business.user.mineliked.model;

import android.support.annotation.ColorInt;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LikedModel extends BaseModel {
    private String title;
    private List<LikeItemModel> contents;
    /**
     * Holds a resolved color int, which LikedAllControlLayout assigns from the group's position
     * and LikedItemLayout uses to tint each tag chip.
     */
    private @ColorInt
    int colorRes;
    /**
     * LikedAllControlLayout sets this on the final group so that row hides its divider.
     */
    private boolean isLast;

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LikeItemModel> getContents() {
        return contents;
    }

    public void setContents(List<LikeItemModel> contents) {
        this.contents = contents;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(@ColorInt int colorRes) {
        this.colorRes = colorRes;
    }

    @Override
    public String toString() {
        return "LikedModel{" +
                "title='" + title + '\'' +
                ", contents=" + contents +
                ", colorRes=" + colorRes +
                ", isLast=" + isLast +
                '}';
    }
}
