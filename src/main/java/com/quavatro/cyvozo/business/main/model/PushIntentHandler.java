/*
 * Reacts to the intents the hall screen is launched with, and sets up some app-wide state.
 * handleLoginIntent posts the login events when the intent came from login, then passes the intent
 * to handlePushIntent. handlePushIntent schedules work on the caller's Handler: a message for the
 * pushing user after 500 ms, a tab switch chosen by push_to_hall, and opening the intent's URI
 * after 1000 ms. syncUserState copies the current uid into crash reports and fetches share tips.
 * initVideoAdapt starts video decoder adaptation inside a BackgroundTask.
 */
package com.quavatro.cyvozo.business.main.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.common.task.BackgroundTask;
import com.quavatro.cyvozo.mechanism.event.HallEvent;
import com.quavatro.cyvozo.mechanism.event.PageCategoryEvent;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.device_adapt.AdaptReqCallback;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

/**
 * 负责处理PUSH通知相关的intent
 */
public class PushIntentHandler {
    
    public static int pushCount = 0;
    public boolean pushEnabled = true;
    
    /**
     * 同步用户状态
     */
    public void syncUserState() {
        // String.valueOf turns the numeric uid into the id string that crash reports are tagged
        // with.
        CrashReport.setUserId(String.valueOf(UserManager.getInstance().getUid()));
        TemplateManager.getInstance().fetchShareTips();
    }
    
    /**
     * 处理PUSH类型的通知
     * @param intent 推送意图
     * @param h 处理器
     * @param context 上下文
     */
    public void handlePushIntent(Intent intent, Handler h, Context context) {
        
        // An intent that has a data URI but no extras is also dropped here, so no link opens
        // unless some extra is present.
        if (intent == null || h == null || intent.getExtras() == null) {
            return;
        }

        // 推送来源用户，延迟分发消息
        final String userFromPush = intent.getStringExtra("user_from_push");
        if (!TextUtils.isEmpty(userFromPush)) {
            // Runs 500 ms later on the given Handler. Message code 2082 and startup step 2 are
            // passed as is, and only on this path.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessageDispatcher.getInstance().postMessage(2082, 0, 0, userFromPush);
                    StartupTracker.trackStartup(2);
                }
            }, 500);
        }
        
        // 处理Tab跳转
        handleTabPush(intent, h);
        
        // 处理外链跳转
        final Uri uri = intent.getData();
        if (uri != null && context != null) {
            // Both Runnables go to the same Handler, so the 1000 ms delay makes the link open
            // after the 500 ms user message when both are present.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The extra is read when the Runnable runs, and a missing or empty from value
                    // is replaced by "web" before routing.
                    String from = intent.getStringExtra("from");
                    if(TextUtils.isEmpty(from)) {
                        from = "web";
                    }
                    LinkRouter.openLink(context, uri.toString(), from);
                }
            }, 1000);
        }
    }
    
    /**
     * 处理登录意图
     * @param intent 登录意图
     * @param h 处理器
     * @param context 上下文
     */
    public void handleLoginIntent(Intent intent, Handler h,Context context){
        if (intent == null){
            return;
        }

        // Without extras there is nothing to route, and handlePushIntent would stop on the same
        // check anyway.
        Bundle bundle = intent.getExtras();
        if(bundle == null) {
            return;
        }
        // Both login events are posted before handlePushIntent schedules any of its delayed work.
        boolean comeFromLogin = intent.getBooleanExtra("from_login", false);
        if(comeFromLogin) {
            EventBus.getDefault().post(new HallEvent(1));
            EventBus.getDefault().post(new PageCategoryEvent(1));
        }
        handlePushIntent(intent, h, context);
    }
    
    /**
     * 处理Tab跳转PUSH通知
     * @param intent 意图
     * @param h 处理器
     */
    private void handleTabPush(Intent intent, Handler h) {
        // A missing push_to_hall defaults to 1, which matches neither case, so nothing happens.
        // Example: 19 with tab_category "music" posts HallEvent(1, 6, "music") through the
        // Handler.
        int push2Circle = intent.getIntExtra("push_to_hall", 1);
        String categoryTag = intent.getStringExtra("tab_category");

        switch (push2Circle) {
            case 19:
                // Case 19 needs a non-empty tab_category and is deferred through h.post, unlike
                // case 13.
                if (!TextUtils.isEmpty(categoryTag)) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new HallEvent(1, 6, categoryTag));
                        }
                    });
                }
                break;
            case 13: {
                // Case 13 posts at once on the calling thread, without going through the Handler.
                EventBus.getDefault().post(new HallEvent(2));
            }
            break;
            default:
                break;
        }
    }
    
    /**
     * 初始化视频适配
     */
    public void initVideoAdapt() {
        new BackgroundTask() {
            @Override
            protected void runInBackground() {
                // Each call creates a new VideoManager inside runInBackground and sets its
                // whitelist URL before initAdapt starts.
                VideoManager videoManager = new VideoManager(AppContexts.getAppContext());
                videoManager.setWhiteListReqUrl(ServiceInfoManager.getInstance().getServerUrl("GET_SDK_INFO") + "?");
                videoManager.initAdapt(new AdaptReqCallback() {
                    @Override
                    public void onAdaptReqSuccess(int videoDecoderType, String recommendParams) {
                    }

                    public void onAdaptReqFailure(int videoDecoderType, String defaultRecommendParams) {
                    }
                });
            }
        }.execute();
    }
}
