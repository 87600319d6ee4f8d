package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;

/**
 * Result of one request through the request layer, delivered on the main thread: onSuccess with
 * the filled response when it parsed as a success, else onFail with its error code and message.
 */
public interface HttpCallback<T extends BaseHttpResponse> {
    void onSuccess(T response);

    void onFail(int code, String message);
}
