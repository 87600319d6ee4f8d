/*
 * Sets up the Weibo share helper for a room activity and reports share outcomes. onCreate builds
 * and registers the helper on a background thread and stores it on the UI thread. onNewIntent
 * forwards result intents to the helper once it exists, and onWeiboResponse turns a response code
 * into a toast and a dispatched message.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import bolts.Task;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivityDelegate;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResponse;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareHandlerFactory;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareHelper;

public class WeiboShareDelegate extends RoomActivityDelegate {

    /**
     * Stays null until background set-up finishes, so intents that arrive earlier are not
     * forwarded.
     */
    private WeiboShareHelper weiboApi = null;

    public WeiboShareDelegate(@NonNull RoomActivity roomActivity) {
        super(roomActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initWeibo(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (weiboApi != null) {
            weiboApi.handleResultIntent(intent, activity);
        }
    }

    private void initWeibo(Bundle savedInstanceState) {
        Task.callInBackground(() -> {
            WeiboShareHelper api = WeiboShareHandlerFactory.create(activity, "YOUR_WEIBO_APP_KEY");
            api.registerApp();
            return api;
        }).onSuccess(task -> {
            weiboApi = task.getResult();
            // When the activity is recreated from saved state, the helper is also given the
            // activity's current intent.
            if (savedInstanceState != null) {
                weiboApi.handleResultIntent(activity.getIntent(), activity);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    // 0: 成功, 1: 取消, 2: 失败
    public void onWeiboResponse(ShareResponse baseResp) {
        // Each handled outcome dispatches message 50001 with first argument 1, 2 or 4. Cancel
        // shows no toast, and any other code does nothing.
        switch (baseResp.errorCode) {
            case 0:
                ToastUtils.show(ResourceUtils.getString(R.string.share_send_weibo_success));
                MessageDispatcher.getInstance().dispatch(50001, 1, 0, "分享成功");
                break;
            case 1:
                MessageDispatcher.getInstance().dispatch(50001, 2, 0, "分享取消");
                break;
            case 2:
                ToastUtils.show(ResourceUtils.getString(R.string.share_failure));
                MessageDispatcher.getInstance().dispatch(50001, 4, 0, null);
                break;
        }
    }
}
