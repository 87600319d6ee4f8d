/*
 * Posts push notifications through the app's shared notification manager and, on Android O and
 * later, registers the high-importance channel they go to. showNotification reports the display
 * only after notify returns. Any exception from either call is printed and swallowed, so a failed
 * post never reaches the caller.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.push.NotificationSettings;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;

public class PushNotificationHelper {
    /**
     * Reusing the same pushid replaces the earlier notification with that id instead of adding a
     * second one.
     */
    static void showNotification(int pushid, Notification notification, PushModel model) {
        try {
            AppContexts.getNotificationManager().notify(pushid, notification);
            NotificationSettings.reportNotificationShown(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context, String channelId) {
        // A null context or an empty id makes this a silent no-op, so callers cannot assume the
        // channel exists afterwards.
        if (context == null || TextUtils.isEmpty(channelId)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Calling this again with an existing id only updates the name and description; the
        // importance chosen at first creation is kept by the platform.
        NotificationChannel channel = new NotificationChannel(channelId,
                "星河推送服务",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("星河推送服务, 请勿关闭, 以防通知栏服务不正常");
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }
}
