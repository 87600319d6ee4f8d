package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.BaseResponse;

/**
 * Result of one request through the request layer, delivered on the main thread: onSuccess with
 * the filled response when it parsed as a success, else onFail with its error code and message.
 * The layer calls onSuccess(T) alone. Callers write the success under one of three names: typed
 * or raw onSuccess(T) (raw: onSuccess(BaseHttpResponse)), raw onSuccess(BaseResponse), or
 * handleResponse(T); each default hands the response on to the next, so the one overridden runs.
 */
public interface HttpCallback<T extends BaseHttpResponse> {
    default void onSuccess(T response) {
        if (response instanceof BaseResponse) {
            onSuccess((BaseResponse) response);
        } else {
            handleResponse(response);
        }
    }

    @SuppressWarnings("unchecked")
    default void onSuccess(BaseResponse response) {
        handleResponse((T) response);
    }

    default void handleResponse(T response) {
    }

    void onFail(int code, String message);
}
