/*
 * Serializable model of one occupied link seat, holding stream addresses, the seated user, mute
 * and slot state, and UI flags for selection, send mode and follow. Equality and hashing use only
 * slot and link_id, so two models for the same seat and link are equal even when other fields
 * differ.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.Serializable;

public class LiveLinkModel implements ProguardKeep, Serializable {
    public String addr;
    public String pull_addr;
    public String link_id;
    public UserModel user;
    public String location;
    public String pull_cdn;
    public int mute = 0;
    public int slot = 0;
    public int dis_slt = 0;
    public boolean isSelect = false;
    public boolean isSendMode = false;
    public boolean isFollow=false;
    public long start_time;
    public int getLinkUserId() {
        return (user != null) ? user.id : 0;
    }

    /**
     * Joins dis_slt and the user id as decimal text and parses the result; for example, dis_slt 3
     * and id 1024 give "31024", then 31024. user must be non-null.
     */
    public int getKey() {
        return Integer.parseInt("" + dis_slt + user.id);
    }

    public boolean isMy() {
        // True only when a user is set and its id matches the logged-in uid from UserManager.
        return user != null && user.id == UserManager.getInstance().getUid();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveLinkModel)) return false;

        LiveLinkModel that = (LiveLinkModel) o;

        if (slot != that.slot) return false;
        return !(link_id != null ? !link_id.equals(that.link_id) : that.link_id != null);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals, which keeps hashCode consistent with it.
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
