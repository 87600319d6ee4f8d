/*
 * Single-method async callback; the net model passes a null result with error -1 on any failure.
 */
package com.cyvozo.gift.floating.packet;

public interface ResultCallback<T> {
    void onResult(T t, int error);
}
