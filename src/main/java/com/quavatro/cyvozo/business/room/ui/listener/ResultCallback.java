package com.quavatro.cyvozo.business.room.ui.listener;

/**
 * Single-method callback that hands back one result of type T; it serves wherever a
 * ModelGottenListener is asked for.
 */
public interface ResultCallback<T> extends ModelGottenListener<T> {
    void onResult(T result);

    @Override
    default void onModelGotten(T model) {
        onResult(model);
    }
}
