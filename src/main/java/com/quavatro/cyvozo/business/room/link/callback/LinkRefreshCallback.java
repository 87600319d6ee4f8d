/*
 * Single-method hook that a listener implements to be told to refresh.
 */
package com.quavatro.cyvozo.business.room.link.callback;

public interface LinkRefreshCallback {
    void onRefresh();
}
