package com.quavatro.cyvozo.mechanism.servicecenter.live;

import android.content.Context;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Kept as a deprecated contract, which LiveRouteImpl implements by forwarding every method to an
 * existing helper or event bus.
 */
@Deprecated
public interface LiveRouter {
    void openLabelList(Context activity, String tagTitle, String tagCode, String optTabStr, boolean isFromProfile);

    void openLink(Context activity, String link, String sourceId);

    void openLiveRoom(Context activity, LiveModel liveModel, String optTagStr, int position);

    void openRechargeEntry(Context context, String from, String position);

    void openUrl(Context context, String url, String from);

    void openUserProfile(Context activity, int uid);

    /**
     * In LiveRouteImpl, this last argument is called source and becomes the third WebKitParam
     * value.
     */
    void openWebPage(Context context, String postId, String stringExtra, String extra);

    void postUserUpdate(UserModel userModel);
}
