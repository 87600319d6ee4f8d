package com.quavatro.cyvozo.mechanism.servicecenter.service;

import android.content.Context;

import com.quavatro.cyvozo.network.http.HttpCallback;

/**
 * Puts other users on the blacklist and takes them off; resolved through ServiceCenter.
 */
public interface UserActionService {
    void addToBlackList(Context context, int uid, String liveId, HttpCallback callback, String from);

    void removeFromBlackList(Context context, int uid, HttpCallback callback);
}
