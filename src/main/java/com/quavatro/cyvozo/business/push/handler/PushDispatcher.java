/*
 * Routes each incoming push, by its type string, to a notification, an EventBus event or a
 * scheduler, through one shared instance. The link_new, user, link, msg and feed_notify types also
 * call scheduleRefresh, which debounces a main-thread task that wakes the screen if it is locked.
 * Types not listed are ignored.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.imchat.manager.ImChatState;
import com.quavatro.cyvozo.business.main.event.EmptyEvent;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.sdkstream.event.SdkStreamEvent;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.PageCategoryEvent;

import de.greenrobot.event.EventBus;

public class PushDispatcher {
    private static final PushDispatcher INSTANCE = new PushDispatcher();
    /**
     * Bound to the main looper, so the wake task runs on the UI thread whatever thread calls
     * dispatch.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Abstract of the last feed notification shown, used to drop a repeat of the same text; it
     * changes only when a notification is actually shown.
     */
    private String lastFeedText;
    private PushScheduler serviceHandler = new PushScheduler();
    private Runnable scheduleRunnable = new Runnable() {
        @Override
        public void run() {
            UserViewHelper.wakeScreenIfLocked(AppContexts.getApplication());
        }
    };

    private PushDispatcher() {
    }

    public static PushDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * A null model is ignored; types are compared with equals, so an unknown or null type matches
     * no branch and nothing happens.
     */
    public void dispatch(PushModel pushModel) {
        if (pushModel == null)
            return;
        if ("link_new".equals(pushModel.type)) {
            scheduleRefresh();
            // While the user is in a room, link pushes still schedule the wake but show no
            // notification.
            if (!RoomManager.ins().isInRoom) {
                InkeNotificationManager.getInstance().showLinkNotification(AppContexts.getApplication(), pushModel);
            }

        } else if ("user".equals(pushModel.type)) {
            scheduleRefresh();
            InkeNotificationManager.getInstance().showUserPush(AppContexts.getApplication(), pushModel);

        } else if ("link".equals(pushModel.type)) {
            scheduleRefresh();
            if (!RoomManager.ins().isInRoom) {
                InkeNotificationManager.getInstance().showLinkNotification(AppContexts.getApplication(), pushModel);
            }

        } else if ("msg".equals(pushModel.type)) {
            IKLog.debug("收到私信的推送消息==%s", "push");
            scheduleRefresh();
            // With chat ready, a non-empty abstract is shown as a notification; otherwise the push
            // is wrapped in a PushItem with code 1 and posted on the EventBus. The raw model is
            // posted in both cases.
            if (ImChatState.isReady()) {
                if (!TextUtils.isEmpty(pushModel.abs))
                    InkeNotificationManager.getInstance().showNotification(AppContexts.getApplication(), pushModel);
            } else {
                EventBus.getDefault().post(new PushItem(1, pushModel));
            }
            EventBus.getDefault().post(pushModel);

        } else if ("service".equals(pushModel.type)) {
            serviceHandler.scheduleByLink(pushModel);
        } else if ("video".equals(pushModel.type)) {
            EventBus.getDefault().post(new PageCategoryEvent(5));
        } else if ("sdk".equals(pushModel.type)) {
            EventBus.getDefault().post(new SdkStreamEvent(pushModel.info));
        } else if ("popup".equals(pushModel.type)) {
            EventBus.getDefault().post(new EmptyEvent());
        } else if ("feed_notify".equals(pushModel.type)) {//好友动态通知
            EventBus.getDefault().post(pushModel);
            scheduleRefresh();
            if (ImChatState.isReady()) {
                // Shows only a non-empty abstract that differs from the last one shown, so the
                // same feed text arriving twice in a row gives one notification.
                if (!TextUtils.isEmpty(pushModel.abs) && !pushModel.abs.equals(lastFeedText)) {
                    lastFeedText = pushModel.abs;
                    InkeNotificationManager.getInstance().showNotification(AppContexts.getApplication(), pushModel);
                }
            }
        } else if ("task".equals(pushModel.type)) {
            EventBus.getDefault().post(pushModel);
            Log.i("123", pushModel.toString());
        } else if ("auto_link_result".equals(pushModel.type)) {
            EventBus.getDefault().post(pushModel.live_info);
        } else if ("diagnosis".equals(pushModel.type)) {
            MessageDispatcher.getInstance().postMessage(2104, 0, 0, null);
        }
    }

    /**
     * Debounces the screen wake: each call cancels the pending task and reposts it 1000 ms ahead,
     * so pushes at 0, 0.4 and 0.9 seconds wake the screen once, at 1.9 seconds.
     */
    public void scheduleRefresh() {
        handler.removeCallbacks(scheduleRunnable);
        handler.postDelayed(scheduleRunnable, 1000);
    }
}
