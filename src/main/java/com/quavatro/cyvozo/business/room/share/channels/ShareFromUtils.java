package com.quavatro.cyvozo.business.room.share.channels;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * Who shares a live: "1" for its creator, "0" for a viewer.
 */
public class ShareFromUtils {

    public static String getShareFrom(LiveModel liveModel) {
        if (liveModel != null && liveModel.creator != null
                && liveModel.creator.id == UserManager.getInstance().getUid()) {
            return "1";
        }
        return "0";
    }
}
