/*
 * Keeps two level keys and an int flag in private fields. Callers reach them only through getters
 * and setters, whose camelCase names map onto the snake_case fields.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class NewUserHotMode extends BaseModel {
    //一级索引对应的标记

    public static final String ONE_LEVEL_INDEX_NEAR = "1";

    private String one_level_key;

    private String two_level_key;

    /**
     * An int rather than a boolean, and the setter stores any value without checking its range.
     */
    private int show_newborn_zone;

    public String getOneLevelKey() {
        return one_level_key;
    }

    public void setOneLevelKey(String one_level_key) {
        this.one_level_key = one_level_key;
    }

    public String getTwoLevelKey() {
        return two_level_key;
    }

    public void setTwoLevelKey(String two_level_key) {
        this.two_level_key = two_level_key;
    }

    public int getShowNewbornZone() {
        return show_newborn_zone;
    }

    public void setShowNewbornZone(int show_newborn_zone) {
        this.show_newborn_zone = show_newborn_zone;
    }
}
