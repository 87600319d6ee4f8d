/*
 * Drives main-screen startup work: initServices and initVideoAdapt start fire-and-forget requests
 * on singleton managers, while handleLoginIntent and handlePushIntent turn intent extras into
 * EventBus posts, a MessageDispatcher dispatch and a UrlRouter link, timed through the caller's
 * Handler. handleLoginIntent posts its from_login events first and then delegates to
 * handlePushIntent, which runs handleHallPush between its two delayed posts. The only per-instance
 * state is the pushOpenNeeded flag, which limits requestPushOpen to one report per helper;
 * pushOpenCallback is static and shared by every instance.
 */
package com.quavatro.cyvozo.business.main.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.main.event.EventTypeEvent;
import com.quavatro.cyvozo.business.room.model.manager.RealNameCheckManager;
import com.quavatro.cyvozo.business.room.model.manager.SameCitySwitchManager;
import com.quavatro.cyvozo.business.shortvideo.entity.PhoneInformationResultModel;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.auth.AuthManager;
import com.quavatro.cyvozo.bzswitch.BzSwitchManager;
import com.quavatro.cyvozo.common.task.BackgroundTask;
import com.quavatro.cyvozo.common.helper.NotificationUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.LiveOperAuthManager;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.event.GoToHallEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.PageTarget;
import com.quavatro.cyvozo.mechanism.log.AppStartupLogger;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.device_adapt.AdaptReqCallback;
import com.tencent.bugly.crashreport.CrashReport;

import rx.functions.Action1;

/*
 * Launch, push, intent handling and service initialization for the main screen.
 */
public class MainLaunchHelper {

    public static int initCount = 0;

    /**
     * Cleared by the first requestPushOpen call that finds notifications enabled and never set
     * back to true, so each helper instance sends at most one push-open report.
     */
    private boolean pushOpenNeeded = true;

    /**
     * Initialize global singleton services after startup.
     */
    public void initServices() {
        // Set first, so a crash raised by any of the later calls is already reported under the
        // current uid, passed as a string.
        CrashReport.setUserId(String.valueOf(UserManager.getInstance().getUid()));
        TemplateManager.getInstance().fetchShareTips();
        BzSwitchManager.getInstance().fetchSwitch();
        // The argument-less subscribe() is what starts the request; its result is not consumed
        // here.
        RealNameCheckManager.getInstance().requestVerifyCfg().subscribe();
        LiveOperAuthManager.getInstance().requestOperAuth();
        AuthManager.getInstance().checkAuthIfNeed2();
        ManagerProvider.getHallManager().loadHallArea(false);
        SameCitySwitchManager.getInstance().loadSwitchInfo();
    }

    public void clearState() {
    }

    /**
     * Handles user_from_push, push_to_hall and web links carried by the intent.
     *
     * @param intent  The intent to process
     * @param handler The handler for delayed operations
     * @param context The activity context
     */
    public void handlePushIntent(Intent intent, Handler handler, Context context) {
        // Without extras nothing is handled, not even the data URI, so an intent carrying only a
        // link opens nothing here.
        if (intent == null || handler == null || intent.getExtras() == null) {
            return;
        }
        String user_from_push = intent.getStringExtra("user_from_push");
        if (!TextUtils.isEmpty(user_from_push)) {
            // After 500 ms, message 2082 is dispatched with the raw extra string, and the startup
            // log call follows it in the same runnable.
            handler.postDelayed(new Runnable() {
                public void run() {
                    MessageDispatcher.getInstance().dispatch(2082,
                            0, 0, user_from_push);
                    AppStartupLogger.sendBasicStartup(2);
                }
            }, 500);
        }

        // Runs synchronously between the two delayed posts, so with the same handler any hall
        // event comes before the 500 ms push dispatch and the 1000 ms link.
        handleHallPush(intent, handler);

        final Uri uri = intent.getData();
        if (uri != null && context != null) {
            // Opened 1000 ms later, after the 500 ms push dispatch, with the full URI string and
            // the source tag "web"; the runnable holds the context until then.
            handler.postDelayed(new Runnable() {
                public void run() {
                    UrlRouter.openLink(context, uri.toString(), "web");
                }
            }, 1000);
        }
    }

    /**
     * Processes the from_login flag and delegates push handling.
     *
     * @param intent  The intent to process
     * @param handler The handler for delayed operations
     * @param context The activity context
     */
    public void handleLoginIntent(Intent intent, Handler handler, Context context) {
        clearState();
        // Runs on every call, even when the intent is null and nothing else happens.
        LiveOperAuthManager.getInstance().requestOperAuth();
        if (intent != null && intent.getExtras() != null) {
            boolean fromLogin = intent.getBooleanExtra("from_login", false);
            if (fromLogin) {
                // These three events are posted synchronously, and only when from_login is true,
                // before handlePushIntent runs, so subscribers see them ahead of any push
                // handling.
                de.greenrobot.event.EventBus.getDefault().post(new GoToHallEvent(1));
                de.greenrobot.event.EventBus.getDefault().post(new PageTarget(1));
                de.greenrobot.event.EventBus.getDefault().post(new EventTypeEvent("NEED_TO_REFLESH_FOLLOW_DATA"));
            }
            handlePushIntent(intent, handler, context);
        }
    }

    /**
     * Parse push_to_hall intent extras and dispatch the corresponding event.
     *
     * @param intent  The intent with push_to_hall extras
     * @param handler The handler for posting to main thread
     */
    private void handleHallPush(Intent intent, Handler handler) {
        // An absent extra defaults to 1, which matches neither case, so nothing is posted.
        int push_to_hall = intent.getIntExtra("push_to_hall", 1);
        boolean isFromLogin = intent.getBooleanExtra("from_login", false);
        boolean isFromOnCreate = intent.getBooleanExtra("from_oncreate", false);
        final String category = intent.getStringExtra("tab_category");
        switch (push_to_hall) {
            case 13:
                // Posted immediately on the calling thread, with no handler involved.
                de.greenrobot.event.EventBus.getDefault().post(new GoToHallEvent(2));
                break;
            case 19:
                // Only a non-empty tab_category is posted, and it goes through the handler queue
                // rather than being posted directly.
                if (!TextUtils.isEmpty(category)) {
                    handler.post(new Runnable() {
                        public void run() {
                            de.greenrobot.event.EventBus.getDefault().post(new GoToHallEvent(1, 6, category));
                        }
                    });
                }
                break;
        }
    }

    /**
     * Initialize video adapt on a background task.
     */
    public void initVideoAdapt() {
        new BackgroundTask() {
            @Override
            protected void runInBackground() {
                VideoManager video = new VideoManager(ResourceUtils.getContext());
                // The whitelist URL is the GET_SDK_INFO service URL with '?' appended, so a
                // service URL "u" becomes "u?".
                video.setWhiteListReqUrl(ServiceInfoManager.getInstance().getServiceUrl("GET_SDK_INFO") + '?');
                video.initAdapt(new AdaptReqCallback() {
                    @Override
                    public void onAdaptReqSuccess(int i, String s) {
                        PhoneInformationResultModel resultModel =
                                JsonUtils.fromJson(s, PhoneInformationResultModel.class);
                        // Values are copied only when the JSON parses, info is present and
                        // dm_error is 0; otherwise, and on failure, RecordResourceManager keeps
                        // what it held before.
                        if (resultModel != null && resultModel.info != null
                                && resultModel.dm_error == 0) {
                            RecordResourceManager.getInstance().recordState = resultModel.info.magic;
                            RecordResourceManager.getInstance().selectedIndex = resultModel.info.beauty;
                            RecordResourceManager.getInstance().guideCount = resultModel.info.hardcode;
                            RecordResourceManager.getInstance().fileCount = resultModel.info.reverse;
                            RecordResourceManager.getInstance().pendingCount = resultModel.info.st_effect;
                        }
                    }

                    public void onAdaptReqFailure(int i, String s) {
                    }
                });
            }
        }.execute();
    }

    /**
     * Reports the push-open state once, if notifications are enabled.
     */
    public void requestPushOpen() {
        // The flag is tested only after the notification check, so while notifications are off it
        // stays true and a later call can still report.
        if (NotificationUtils.isNotificationEnabled(ResourceUtils.getContext()) && pushOpenNeeded) {
            // Cleared before the request is sent, so a failed request is not retried by this
            // instance.
            pushOpenNeeded = false;
            UserNotifyModelImpl.pushOpen(String.valueOf(UserManager.getInstance()
                    .getUid())).subscribe(pushOpenCallback);
        }
    }

    /**
     * Static, so every helper instance subscribes with the same callback object.
     */
    public static final Action1<ObjectResponse<BaseModel>> pushOpenCallback =
            new Action1<ObjectResponse<BaseModel>>() {
                @Override
                public void call(ObjectResponse<BaseModel> response) {
                    handleResponse(response);
                }

                private void handleResponse(ObjectResponse<BaseModel> response) {
                    if (response.success && response.getData() != null) {
                        if (response.getData().dm_error != 0) {
                        }
                    }
                }
            };
}
