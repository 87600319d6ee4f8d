/*
 * A mutable request item: a live id, a link id, a link user id, an offset and a count, each behind
 * a getter and setter pair with no checks.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class RoomMultiRankInRequestItem implements ProguardKeep {
    private String liveid;
    private String link_id;
    private int link_uid;
    /**
     * Offset and count are plain ints with no range check, so a zero count or a negative offset is
     * kept exactly as set.
     */
    private int offset;
    private int count;

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getLink_id() {
        return link_id;
    }

    public void setLink_id(String link_id) {
        this.link_id = link_id;
    }

    public int getLink_uid() {
        return link_uid;
    }

    public void setLink_uid(int link_uid) {
        this.link_uid = link_uid;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
