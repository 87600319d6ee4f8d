/*
 * Callback that carries a result model and an int code. Callers in this package pass null with -1
 * on failure.
 */
package com.quavatro.cyvozo.business.tab.model;

public interface ResultCallback<T> {
    void onResult(T model, int resultCode);
}
