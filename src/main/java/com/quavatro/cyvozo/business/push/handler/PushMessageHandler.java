/*
 * Routes each parsed push message by its type string to notifications, EventBus events or the
 * service link handler, through one shared instance. Types that show notifications also call
 * debounceUpdate, which wakes the screen at most once after a second with no further calls. A feed
 * notify abstract is remembered in lastAbs so the same text is not shown twice in a row while the
 * app is in the background.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.imchat.util.AppBackgroundChecker;
import com.quavatro.cyvozo.business.main.event.EmptyEvent;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.sdkstream.checks.StreamActionChecker;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.mechanism.event.PageTarget;
import com.quavatro.cyvozo.mechanism.recorder.JsonPayload;
import com.quavatro.cyvozo.mechanism.recorder.TaskInfo;

import de.greenrobot.event.EventBus;

/**
 *  推送消息处理器
 */

public class PushMessageHandler {

    private static final PushMessageHandler instance = new PushMessageHandler();

    /**
     * A main-looper handler shared by the class, so updateTask always runs on the UI thread
     * whichever thread calls debounceUpdate.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            UserViewHelper.wakeScreenIfLocked(ResourceUtils.getContext());
        }
    };

    /**
     * Owns the delayed service refresh tasks for service pushes and is created once along with the
     * singleton.
     */
    private ServiceLinkHandler serviceLinkHandler = new ServiceLinkHandler();

    private PushMessageHandler() {
    }

    public static PushMessageHandler getInstance() {
        return instance;
    }

    public void handlePush(PushModel message) {
        if (message == null) {
            return;
        }

        // Types are compared with the constant on the left, so a null type falls through every
        // branch and the message is ignored; a type with no branch is ignored too.
        if (PushModel.PUSH_TYPE_LINKNEW.equals(message.type)) {
            debounceUpdate();
            InkeNotificationManager.getInstance().showLinkNotification(ResourceUtils.getContext(), message);
        } else if (PushModel.PUSH_TYPE_USER.equals(message.type)) {
            //userinfo
            debounceUpdate();
            InkeNotificationManager.getInstance().showUserPush(ResourceUtils.getContext(), message);
        } else if (PushModel.PUSH_TYPE_LINK.equals(message.type)) {
            debounceUpdate();
            // This link type shows a notification only outside a room, while the link type above
            // shows it unconditionally.
            if (!RoomManager.ins().isInRoom)
                InkeNotificationManager.getInstance().showLinkNotification(ResourceUtils.getContext(), message);
        } else if (PushModel.PUSH_TYPE_MESSAGE.equals(message.type)) {
            //chat message
            Logger.infoRecord(true, "收到私信的推送消息==%s", new Object[]{"push"});
            debounceUpdate();
            // In the background a non-empty abstract becomes a system notification; in the
            // foreground a PushPayload with code 1 is posted instead. The raw message is posted
            // afterwards in both cases.
            if (AppBackgroundChecker.isAppInBackground()) {
                if (!TextUtils.isEmpty(message.abs)) {
                    InkeNotificationManager.getInstance().showNotification(ResourceUtils.getContext(), message);
                }
            }
            else {
                EventBus.getDefault().post(new PushPayload(1, message));
            }
            EventBus.getDefault().post(message);
        } else if (PushModel.PUSH_TYPE_SERVICE.equals(message.type)) {
            serviceLinkHandler.handleLinks(message);
        } else if (PushModel.PUSH_TYPE_VIDEO.equals(message.type)) {
            EventBus.getDefault().post(new PageTarget(5));
        } else if (PushModel.PUSH_TYPE_SDK.equals(message.type)) {
            EventBus.getDefault().post(new StreamActionChecker(message.info));
        } else if (PushModel.PUSH_TYPE_POP.equals(message.type)) {
            EventBus.getDefault().post(new EmptyEvent());
        } else if (PushModel.PUSH_TYPE_DIAGNOSIS.equals(message.type)) {
            // A non-empty client config wins; the cmd is checked only when no config came.
            if (!StringUtils.isEmpty(message.client_config)) {
                EventBus.getDefault().post(new JsonPayload(message.client_config));
            } else if ("client_log".equals(message.cmd)) {
                EventBus.getDefault().post(new TaskInfo(message.taskid));
            }
        } else if (PushModel.PUSH_TYPE_FEED_NOTIFY.equals(message.type)) {
            EventBus.getDefault().post(message);
            debounceUpdate();
            if (AppBackgroundChecker.isAppInBackground()) {
                // lastAbs changes only when a notification is shown, so a foreground feed push
                // does not reset it; abstracts A, A, B arriving in the background give two
                // notifications.
                if (!TextUtils.isEmpty(message.abs) && !message.abs.equals(lastAbs)) {
                    lastAbs = message.abs;
                    InkeNotificationManager.getInstance().showNotification(ResourceUtils.getContext(), message);
                }
            }
        } else if (PushModel.PUSH_TYPE_TASK.equals(message.type)) {
            EventBus.getDefault().post(message);
            Log.i("123", message.toString());
        } else if ("auto_link_result".equals(message.type)) {
            EventBus.getDefault().post(message.live_info);
        }
    }

    private String lastAbs;  //回滤使用

    /**
     * Cancels any pending wake and reposts it 1000 ms ahead, so calls at 0, 400 and 900 ms give a
     * single wake at 1900 ms.
     */
    public void debounceUpdate() {
        mainHandler.removeCallbacks(updateTask);
        mainHandler.postDelayed(updateTask, 1000);
    }


}
