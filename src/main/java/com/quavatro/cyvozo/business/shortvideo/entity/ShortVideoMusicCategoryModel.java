/*
 * Describes one music category; equals and hashCode use category_id and category_name together,
 * while sort_num is ignored.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import java.io.Serializable;

public class ShortVideoMusicCategoryModel implements Serializable {
    public int category_id;
    public String category_name;
    public int sort_num;

    public ShortVideoMusicCategoryModel(int category_id, String category_name , int sort_num) {
        this.category_id = category_id;
        this.category_name = category_name;
        this.sort_num = sort_num;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShortVideoMusicCategoryModel that = (ShortVideoMusicCategoryModel) o;

        if (category_id != that.category_id) return false;
        // Two null names count as equal, so categories with the same id and no name match.
        return category_name != null ? category_name.equals(that.category_name) : that.category_name == null;
    }

    @Override public int hashCode() {
        int result = category_id;
        // Mirrors equals: e.g. id 3 with a null name hashes to 31*3+0 = 93.
        result = 31 * result + (category_name != null ? category_name.hashCode() : 0);
        return result;
    }
}
