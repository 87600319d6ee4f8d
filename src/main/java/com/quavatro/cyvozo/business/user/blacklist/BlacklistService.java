package com.quavatro.cyvozo.business.user.blacklist;

import android.content.Context;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.blacklist.BlacklistManager;
import com.quavatro.cyvozo.mechanism.servicecenter.relation.RelationService;
import com.quavatro.cyvozo.mechanism.servicecenter.service.UserActionService;

/**
 * The user module's black list, as other modules reach it through ServiceCenter: putting a user
 * on it asks first; taking one off asks the first time only (BlackListActions).
 */
public class BlacklistService implements BlacklistManager, RelationService, UserActionService {

    @Override
    public void blockUser(Context context, int uid, HttpCallback callback) {
        BlackListActions.addToBlacklist(context, uid, callback, "");
    }

    @Override
    public void unblockUser(Context context, int uid, HttpCallback callback, String from) {
        BlackListActions.removeFromBlacklistWithTip(context, uid, callback);
    }

    @Override
    public void addToBlackList(Context context, int uid, String liveId, HttpCallback callback, String from) {
        BlackListActions.addToBlacklistWithTip(context, uid, liveId, callback, from);
    }

    @Override
    public void removeFromBlackList(Context context, int uid, HttpCallback callback) {
        BlackListActions.removeFromBlacklistWithTip(context, uid, callback);
    }
}
