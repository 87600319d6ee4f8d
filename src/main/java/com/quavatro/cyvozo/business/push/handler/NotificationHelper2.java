/*
 * Posts an already built notification under the given id and, only if posting did not throw,
 * reports it as shown for its push model; any exception is printed and swallowed.
 */
package com.quavatro.cyvozo.business.push.handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Notification;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.push.NotificationSettings;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;

/**
 *  Push 推送逻辑帮助类
 */

class NotificationHelper2 {
    static void showNotification(int notifyId, Notification n, PushModel model) {
        try {
            ResourceUtils.getNotificationManager().notify(notifyId, n);
            NotificationSettings.reportNotificationShown(model);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
