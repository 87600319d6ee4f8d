/*
 * Handles notification-style pushes whose tap behaviour the app implements itself. onPushMessage
 * parses raw JSON into a NotifyPushModel and passes it to handleNotifyPush. That method reports
 * the push with its source channel and then opens the link: http and https links go to the in-app
 * web page, and any other non-empty link is fired as a VIEW intent. An empty link is still
 * reported but opens nothing.
 */
package com.quavatro.cyvozo.business.push.notify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.business.push.NotificationSettings;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

/**
 * 透传推送单独实现
 * 自己实现点击打开消息时的处理行为
 */

public class NotifyPushCenter {

    /**
     * 透传推送枚举
     */
    public enum NotifyPushChannel {
        /**
         * trackCode is the number each channel is reported under. The codes are fixed per
         * constant, so reordering the constants does not change them.
         */
        OPush(4), JPush(3), HwPush(2), MiPush(1);

        public final int trackCode;

        NotifyPushChannel(int trackCode) {
            this.trackCode = trackCode;
        }
    }

    public static void onPushMessage(@NonNull Context context, @NonNull String msg, @NonNull NotifyPushChannel from) {
        IKLog.info("<NotifyPushCenter> 接收到通知消息: %s, from: %s", msg, from);
        // Empty messages, and JSON that does not parse into a model, are dropped without being
        // reported.
        if (!TextUtils.isEmpty(msg)) {
            NotifyPushModel model = SafeJsonUtils.fromJson(msg, NotifyPushModel.class);
            if (model != null) {
                handleNotifyPush(context, model, from);
            }
        }
    }

    public static void handleNotifyPush(@NonNull Context context, @NonNull NotifyPushModel model,
            @NonNull NotifyPushChannel from) {
        // 统计
        NotificationSettings.reportNotifyPush(model, from);
        // 页面跳转
        if (isHttpLink(model.link)) {
            // http类型的链接一律进内嵌H5
            WebKitParam webParam = new WebKitParam(model.link);
            InKeWebActivity.openLink(context, webParam);
        } else if (!TextUtils.isEmpty(model.link)) {
            // 非http链接一律使用intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri = Uri.parse(appendRandomParam(model.link));
            intent.setData(uri);
            try {
                // Any exception from the launch is printed rather than propagated.
                ActivityLauncher.startActivity(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    private static String appendRandomParam(String url) {
        return url + "&random=" + Math.random();
    }

    private static boolean isHttpLink(String link) {
        return !TextUtils.isEmpty(link) && (link.startsWith("https://") || link.startsWith("http://"));
    }
}
