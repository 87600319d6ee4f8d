package com.quavatro.cyvozo.common.helper;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {

    /**
     * Whether the user lets the app show notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
