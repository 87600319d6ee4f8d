package com.quavatro.cyvozo.mechanism.http;

/**
 * Listener of a model-level request: onStart when it is sent, then onResult with the model (null
 * on failure) and the error code (0 on success); onResponse is the same report under the name some
 * callers use, and onFailure tells that the request could not reach the server.
 */
public interface ResultCallback<T> {
    void onResult(T data, int errorCode);

    default void onStart() {
    }

    default void onResponse(T data, int errorCode) {
        onResult(data, errorCode);
    }

    default void onFailure() {
    }
}
