package com.quavatro.cyvozo.business.room.ui.callback;

/**
 * Gets the result of a live-info request.
 */
public interface LiveResultCallback<T> {
    void onResult(T result);
}
