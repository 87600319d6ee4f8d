package com.quavatro.cyvozo.mechanism.servicecenter.relation;

import android.content.Context;

import com.quavatro.cyvozo.network.http.HttpCallback;

/**
 * Blocks and unblocks other users; resolved through ServiceCenter.
 */
public interface RelationService {
    void blockUser(Context context, int uid, HttpCallback callback);

    void unblockUser(Context context, int uid, HttpCallback callback, String from);
}
