/*
 * Link session snapshot pairing the linked user with the live room, plus stream addresses,
 * location, slot, mute and start time.
 */
package com.quavatro.cyvozo.business.audio.club.entity;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class LinkInfo implements ProguardKeep {
    public String pull_addr;
    public String streamUrl;
    public String link_id;
    public UserModel linkUserModel;
    public LiveModel liveModel;
    public String location;
    public int mute = 0;
    public int slot = 0;
    public boolean isHost;
    public int dis_slt = 0;
    public long start_time;

    //判断是否显示上麦详情
    public boolean isShowDetail() {
        // A link_id of "-99" counts as no detail; otherwise detail shows only when link_id is
        // non-null and non-empty.
        if (TextUtils.equals("-99", link_id))
            return false;

        return !TextUtils.isEmpty(link_id);
    }

    public int getHostUid() {
        // Falls back to 0 when the live model or its creator is missing, so callers get 0 rather
        // than an exception.
        return (liveModel != null && liveModel.creator != null) ? liveModel.creator.id : 0;
    }

    public int getLinkUserId() {
        return (linkUserModel != null) ? linkUserModel.id : 0;
    }
}
