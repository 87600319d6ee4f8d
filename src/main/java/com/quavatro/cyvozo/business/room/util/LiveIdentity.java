/*
 * Derives share role and id strings from a LiveModel, returning an empty string instead of null
 * when the model or its creator is missing.
 */
package com.quavatro.cyvozo.business.room.util;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.room.share.channels.ShareDispatcher;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveIdentity {

    /**
     * share role
     */
    @NonNull
    public static String getShareRole(LiveModel liveModel) {
        String shareRole = "";

        // Share params "0" map to "liver" and "1" map to "user"; any other value leaves the empty
        // string.
        if (ShareDispatcher.getShareParams(liveModel).equals("0")) {
            shareRole = "liver";
        }
        if (ShareDispatcher.getShareParams(liveModel).equals("1")) {
            shareRole = "user";
        }
        return shareRole;
    }

    //  ================== 直播 ==================

    @NonNull
    public static String getLiveId(LiveModel liveModel) {
        return liveModel != null ? liveModel.id : "";
    }

    /**
     * 直播 创建者 id
     */
    @NonNull
    public static String getCreatorId(LiveModel liveModel) {
        // Concatenating with "" turns the creator id into a string whatever its declared type.
        return liveModel != null && liveModel.creator != null ? "" + liveModel.creator.id : "";
    }
}
