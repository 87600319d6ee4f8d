package com.quavatro.cyvozo.mechanism.http;

/**
 * Listener of a model-level request: onStart when it is sent, then the model (null on failure)
 * and the error code (0 on success). Models report it through onResponse, which hands it to
 * onResult, so a listener overrides either name; some models call onResult directly. onFailure
 * tells that the request could not reach the server.
 */
public interface ResultCallback<T> {
    default void onResult(T data, int errorCode) {
    }

    default void onStart() {
    }

    default void onResponse(T data, int errorCode) {
        onResult(data, errorCode);
    }

    default void onFailure() {
    }
}
