/*
 * Gson-mapped response for a room's floating windows: rotation and refresh settings, layout sizes,
 * and the list of windows to rotate through. Nested Extension holds progress data mapped from the
 * JSON show_type object. ListItem describes one window. Each of the three classes defines its own
 * equals and hashCode, and the outer class compares only part of its state, as its own comment
 * describes.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 直播间悬浮窗
 */

public class FloatingWindowResultModel extends BaseModel {
    public int uid;
    public boolean show;
    @SerializedName("rotate_time")
    public int rotate_time;
    /**
     * Seconds between data reloads, also converted to milliseconds by the container.
     */
    public int timer;
    /**
     * Reference height used to scale bk_height to the screen: the container computes maxHeight /
     * base_height * screenWidth.
     */
    public int base_width;
    public int base_height;
    public String bk_img;
    public int bk_width;
    public int bk_height;
    @SerializedName("rotate")
    public ArrayList<ListItem> floatWindows = new ArrayList<>();

    public int sex;
    public String href;
    public String href_title;
    public int position;
    public ArrayList<String> text = new ArrayList<>();
    @SerializedName("show_type")
    public Extension extension;

    public static class Extension extends BaseModel {
        @SerializedName("type")
        public int type;
        @SerializedName("cur_data")
        public int progress;//当前进度
        @SerializedName("total_data")
        public int max;//总进度
        @SerializedName("text")
        public String text;

        /**
         * Two Extensions are equal when type, progress and max match and text is equal, or both
         * texts are null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Extension extension = (Extension) o;

            if (type != extension.type) return false;
            if (progress != extension.progress) return false;
            if (max != extension.max) return false;
            return text != null ? text.equals(extension.text) : extension.text == null;

        }

        @Override
        public int hashCode() {
            // Folds type, progress, max and text into one value with the usual multiply-by-31
            // pattern, matching the fields used in equals.
            int result = type;
            result = 31 * result + progress;
            result = 31 * result + max;
            result = 31 * result + text.hashCode();
            return result;
        }
    }

    /**
     * One floating window. FloatingWindowContainer reads bk_height from it to find the tallest
     * window and hands the whole item to RoomFloatingWindow.bindData.
     */
    public static class ListItem extends BaseModel {
        public int uid;
        public int position;
        public boolean show;
        public String bk_img;
        public String gif;
        public int bk_width;
        public int bk_height;
        public int base_width;
        public int base_height;
        public String href;
        public String href_title;
        public int sex;
        public ArrayList<String> text = new ArrayList<>();
        @SerializedName("show_type")
        public Extension extension;
        public String text_colour;

        /**
         * Compares every field, including the text list, element by element through
         * ArrayList.equals, and the nested Extension. This makes the outer model's list comparison
         * sensitive to any change in an item.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ListItem listItem = (ListItem) o;

            if (uid != listItem.uid) return false;
            if (position != listItem.position) return false;
            if (show != listItem.show) return false;
            if (bk_width != listItem.bk_width) return false;
            if (bk_height != listItem.bk_height) return false;
            if (base_width != listItem.base_width) return false;
            if (base_height != listItem.base_height) return false;
            if (sex != listItem.sex) return false;
            if (bk_img != null ? !bk_img.equals(listItem.bk_img) : listItem.bk_img != null) return false;
            if (gif != null ? !gif.equals(listItem.gif) : listItem.gif != null) return false;
            if (href != null ? !href.equals(listItem.href) : listItem.href != null) return false;
            if (href_title != null ? !href_title.equals(listItem.href_title) : listItem.href_title != null) return false;
            if (text != null ? !text.equals(listItem.text) : listItem.text != null) return false;
            if (extension != null ? !extension.equals(listItem.extension) : listItem.extension != null) return false;
            return text_colour != null ? text_colour.equals(listItem.text_colour) : listItem.text_colour == null;

        }

        @Override
        public int hashCode() {
            // Combines the same fields compared in equals, in declaration order, multiplying by 31
            // at each step.
            int result = uid;
            result = 31 * result + position;
            result = 31 * result + (show ? 1 : 0);
            result = 31 * result + bk_img.hashCode();
            result = 31 * result + gif.hashCode();
            result = 31 * result + bk_width;
            result = 31 * result + bk_height;
            result = 31 * result + base_width;
            result = 31 * result + base_height;
            result = 31 * result + href.hashCode();
            result = 31 * result + href_title.hashCode();
            result = 31 * result + sex;
            result = 31 * result + text.hashCode();
            result = 31 * result + extension.hashCode();
            result = 31 * result + text_colour.hashCode();
            return result;
        }
    }

    /**
     * Only uid, show, sex, rotate_time, timer and the window list are compared. The size fields, href,
     * text, position and extension do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloatingWindowResultModel that = (FloatingWindowResultModel) o;

        if (uid != that.uid) return false;
        if (show != that.show) return false;
        if (sex != that.sex) return false;
        if (rotate_time != that.rotate_time) return false;
        if (timer != that.timer) return false;
        return floatWindows.equals(that.floatWindows);

    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal models produce equal hashes; the order of
        // terms differs from equals but does not affect consistency.
        int result = uid;
        result = 31 * result + (show ? 1 : 0);
        result = 31 * result + sex;
        result = 31 * result + rotate_time;
        result = 31 * result + floatWindows.hashCode();
        result = 31 * result + timer;
        return result;
    }
}
