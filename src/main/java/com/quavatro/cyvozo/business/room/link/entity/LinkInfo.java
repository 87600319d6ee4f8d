/*
 * Holds one link's client-side state: stream addresses, slot, mute flag, start time, the room and
 * the linked user. It also has helpers that read ids without failing on null parts.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkInfo {
    public int mute;
    public String pull_addr;
    public int slot;
    public LiveModel liveModel;
    public UserModel linkUserModel;
    public String link_id;
    public String streamUrl;
    public String location;
    public long start_time;
    public int dis_slt;
    public boolean isHost;

    public boolean isShowDetail() {
        // True only for a non-empty link_id other than "-99"; a null link_id gives false.
        return !TextUtils.equals("-99", link_id) && !TextUtils.isEmpty(link_id);
    }

    public int getHostUid() {
        if (liveModel != null && liveModel.creator != null) {
            return liveModel.creator.id;
        }
        // 0 stands in for the host id when the room or its creator is missing; getLinkUserId does
        // the same when no user is linked.
        return 0;
    }

    public int getLinkUserId() {
        return linkUserModel != null ? linkUserModel.id : 0;
    }

}
