/*
 * Holds one room action as private fields behind plain getter and setter pairs, with no checks and
 * no defaults beyond Java's: the strings and list start null, and visibility and expiry start at
 * zero.
 */
package com.quavatro.cyvozo.business.room.entity.roomparam;

import com.quavatro.cyvozo.business.room.entity.CommonActionClick;

import java.util.List;

/**
 * An action the room shows: its id, extra info, click, whether it is visible and when it expires.
 */
public class CommonAction {

    private String id;
    private String ext_info;
    /**
     * The click list is stored and returned as the same reference; neither accessor copies it, so
     * changes made by a caller show here.
     */
    private List<CommonActionClick> click;
    private int visibility;
    private long expired_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExt_info() {
        return ext_info;
    }

    public void setExt_info(String ext_info) {
        this.ext_info = ext_info;
    }

    public List<CommonActionClick> getClick() {
        return click;
    }

    public void setClick(List<CommonActionClick> click) {
        this.click = click;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public long getExpired_time() {
        return expired_time;
    }

    public void setExpired_time(long expired_time) {
        this.expired_time = expired_time;
    }
}
