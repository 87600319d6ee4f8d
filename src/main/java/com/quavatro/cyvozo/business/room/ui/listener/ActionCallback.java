/*
 * Single no-argument callback used to signal that an action has happened.
 */
package com.quavatro.cyvozo.business.room.ui.listener;

public interface ActionCallback {
    void onAction();
}
