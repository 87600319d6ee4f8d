/*
 * Callbacks for a tap on a notification item view and for clearing notifications.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.view.View;

public interface NotificationActions {
    void onItemClick(View v);

    void onClear();
}
