package com.quavatro.cyvozo.business.room.ui.listener;

/**
 * Gets the model once a request has brought it.
 */
public interface ModelGottenListener<T> {
    void onModelGotten(T model);
}
