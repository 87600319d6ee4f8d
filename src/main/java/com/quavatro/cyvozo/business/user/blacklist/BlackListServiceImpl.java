/*
 * Maps the generic HttpRequestService entry points onto blacklist actions. The plain sendRequest
 * removes the user from the blacklist. Both tagged variants add the user, one of them carrying a
 * live id.
 */
package com.quavatro.cyvozo.business.user.blacklist;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.mechanism.servicecenter.request.HttpRequestService;
import com.quavatro.cyvozo.network.http.HttpCallback;

public class BlackListServiceImpl implements HttpRequestService {

    @Override
    public void sendRequest(@NonNull Context context, int userId, @NonNull HttpCallback callback) {
        BlackListHelper.removeFromBlacklist(context, userId, callback);
    }

    @Override
    public void sendRequestWithTagAndKey(@NonNull Context context, int userId, String liveId, @NonNull HttpCallback callback, @NonNull String key) {
        // The interface's key argument is passed as the helper's from parameter.
        BlackListHelper.addToBlacklist(context, userId, liveId, callback, key);
    }

    @Override
    public void sendRequestWithTag(@NonNull Context context, int userId, @NonNull HttpCallback callback, @NonNull String from) {
        BlackListHelper.addToBlacklist(context, userId, callback, from);
    }
}
