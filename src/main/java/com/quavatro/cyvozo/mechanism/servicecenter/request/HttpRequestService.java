package com.quavatro.cyvozo.mechanism.servicecenter.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.network.http.HttpCallback;

/**
 * Sends a request chosen by an int type and reports through an HttpCallback, optionally with a tag
 * and a cache key. The argument order differs: the tag comes after the listener in
 * sendRequestWithTag but before it in sendRequestWithTagAndKey.
 */
public interface HttpRequestService {
    void sendRequest(@NonNull Context context, int type, @NonNull HttpCallback listener);

    void sendRequestWithTag(@NonNull Context context, int type, @NonNull HttpCallback listener, @NonNull String flag);

    void sendRequestWithTagAndKey(@NonNull Context context, int type, String flag, @NonNull HttpCallback listener, @NonNull String cacheKey);
}
