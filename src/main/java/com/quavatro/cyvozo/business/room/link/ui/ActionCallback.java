/*
 * Callback with a single onAction method that takes no arguments and returns nothing.
 */
package com.quavatro.cyvozo.business.room.link.ui;

public interface ActionCallback {
    void onAction();
}
