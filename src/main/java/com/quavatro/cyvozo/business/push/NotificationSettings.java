package com.quavatro.cyvozo.business.push;

import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.push.notify.NotifyPushCenter;
import com.quavatro.cyvozo.business.push.notify.NotifyPushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushArrive;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPushClick;

/**
 * Whether the user lets the app notify, and the tracking of each push: arrived (push_arrive) and
 * tapped (push_click).
 */
public class NotificationSettings {

    /** push_arrive type: reached the app layer; push_click type: the notification was tapped. */
    private static final String ARRIVE_IN_APP = "2";
    private static final String CLICK_NOTIFICATION = "2";
    /** push_arrive source: 0 for a push of the back end. */
    private static final String SOURCE_BACKEND = "0";

    public static boolean isEnabled() {
        return NotificationManagerCompat.from(AppContexts.getAppContext()).areNotificationsEnabled();
    }

    /**
     * A pass-through push reached the app through channel; action says what the app did with it.
     */
    public static void reportPushReceived(PushModel model, String channel, String action) {
        TrackPushArrive arrive = new TrackPushArrive();
        arrive.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        arrive.task_id = valueOf(model.taskid);
        arrive.msgtime = String.valueOf(model.timestamp);
        arrive.source = SOURCE_BACKEND;
        arrive.type = ARRIVE_IN_APP;
        arrive.action = valueOf(action) + (channel == null ? "" : "_" + channel);
        arrive.notify_enabled = isEnabled() ? "1" : "0";
        arrive.busi_type = valueOf(model.busi_type);
        Trackers.sendTrackData(arrive);
    }

    /**
     * The app showed the push as a notification.
     */
    public static void reportNotificationShown(PushModel model) {
        reportPushReceived(model, model.push_channel, "notify");
    }

    /**
     * The user tapped a notification the app showed.
     */
    public static void reportNotificationOpened(PushModel model) {
        sendClick(model.taskid, String.valueOf(model.timestamp), model.busi_type, model.push_channel);
    }

    /**
     * The user tapped a notification a vendor channel showed.
     */
    public static void reportNotifyPush(NotifyPushModel model, NotifyPushCenter.NotifyPushChannel from) {
        sendClick(model.taskid, String.valueOf(model.msgtime), model.busi_type, String.valueOf(from.trackCode));
    }

    private static void sendClick(String taskId, String msgTime, String busiType, String channel) {
        TrackPushClick click = new TrackPushClick();
        click.task_id = valueOf(taskId);
        click.msgtime = valueOf(msgTime);
        click.type = CLICK_NOTIFICATION;
        click.target = "notification";
        click.is_notify = isEnabled() ? "1" : "0";
        click.busi_type = valueOf(busiType);
        click.notify_channel = valueOf(channel);
        click.brand = valueOf(Build.BRAND);
        click.model = valueOf(Build.MODEL);
        click.incremental = valueOf(Build.VERSION.INCREMENTAL);
        Trackers.sendTrackData(click);
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private NotificationSettings() {
    }
}
