/*
 * Callback for a room panel's visibility changes and its show and hide events.
 */
package com.quavatro.cyvozo.business.room.ui.listener;

public interface RoomPanelListener {
    void onVisibilityChanged(boolean visible);

    void onShow();

    void onHide();
}
