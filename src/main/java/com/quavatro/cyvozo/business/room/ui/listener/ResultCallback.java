package com.quavatro.cyvozo.business.room.ui.listener;

/**
 * Single-method callback that hands back one result of type T.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
