package com.quavatro.cyvozo.mechanism.http;

/**
 * A model-level listener (HttpCallback) that hears the result as onSuccess with the model and the
 * code, or onFail when no model came (a failed request or one that did not reach the server).
 */
public interface RequestCallback<T> extends HttpCallback<T> {
    void onSuccess(T data, int errorCode);

    void onFail();

    @Override
    default void onResult(T data, int errorCode) {
        if (data != null) {
            onSuccess(data, errorCode);
        } else {
            onFail();
        }
    }

    @Override
    default void onFailure() {
        onFail();
    }
}
