/*
 * Data model for the results at the end of a link: viewed count, fans gained, duration text, point
 * message and points.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LinkEndGainEntity extends BaseModel implements ProguardKeep {
    private long viewd_num;
    private long incr_fans_count;
    private String link_duration;
    private String point_msg;
    private long point;

    public long getViewd_num() {
        return viewd_num;
    }

    /**
     * Takes an int but stores it in a long field, so this setter cannot store values above
     * Integer.MAX_VALUE; the same holds for the other two numeric setters.
     */
    public void setViewd_num(int viewd_num) {
        this.viewd_num = viewd_num;
    }

    public long getIncr_fans_count() {
        return incr_fans_count;
    }

    public void setIncr_fans_count(int incr_fans_count) {
        this.incr_fans_count = incr_fans_count;
    }

    public String getLink_duration() {
        // Returns an empty string instead of null, so callers can use the text directly;
        // getPoint_msg behaves the same way.
        return link_duration == null ? "" : link_duration;
    }

    public void setLink_duration(String link_duration) {
        this.link_duration = link_duration;
    }

    public String getPoint_msg() {
        return point_msg == null ? "" : point_msg;
    }

    public void setPoint_msg(String point_msg) {
        this.point_msg = point_msg;
    }

    /**
     * The getter and setter are spelled getPonit and setPonit, but they read and write the point
     * field.
     */
    public long getPonit() {
        return point;
    }

    public void setPonit(int ponit) {
        this.point = ponit;
    }
}
