/*
 * Serializable model of one linked user in a slot: stream addresses, link id, user, location,
 * start time, mute flag and UI-only flags for selection, send mode and follow state.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

public class LiveLinkModel implements Serializable {
    public String pull_cdn;
    public String addr;
    public int slot;
    public String link_id;
    public UserModel user;
    public boolean isSelect = false;
    public boolean isSendMode = false;
    public boolean isFollow = false;
    public String location;
    public long start_time;
    public int mute;
    public String pull_addr;
    public int dis_slt;

    /**
     * Returns 0 when no user is attached.
     */
    public int getLinkUserId() {
        return user != null ? user.id : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveLinkModel)) return false;

        LiveLinkModel that = (LiveLinkModel) o;

        // Identity is slot plus link_id. The user and the isSelect, isSendMode and isFollow flags
        // play no part, so collections treat a re-fetched model for the same slot and link as the
        // same entry.
        if (slot != that.slot) return false;
        return link_id != null ? link_id.equals(that.link_id) : that.link_id == null;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same two fields: slot 2 with a null link_id gives
        // 31 * 2 + 0 = 62.
        int result = slot;
        result = 31 * result + (link_id != null ? link_id.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LiveLinkModel{" +
                ", addr='" + addr + '\'' +
                ", slot=" + slot +
                ", link_id='" + link_id + '\'' +
                '}';
    }
}
