/*
 * Holds one guard star, as carried in the guard_star field of GuardStarResultModel.Data: the
 * guard's uid and portrait, a guard picture, a link and a count, each with plain accessors.
 */
package com.quavatro.cyvozo.business.room.entity;


/**
 * The guard star shown in the room: the guard, the link and the count.
 */
public class GuardStarEntity {

    private int uid;
    private String link;
    private String portrait;
    private String guard_pic;
    /**
     * count and uid start at 0 until set, so a missing value reads as zero, not as absent.
     */
    private int count;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getGuard_pic() {
        return guard_pic;
    }

    public void setGuard_pic(String guard_pic) {
        this.guard_pic = guard_pic;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
