/*
 * Runs a Weibo share through its own activity: start caches the share parameters and launches it
 * for a result, onCreate builds a SinaShareHandler and shares once, and later intents, activity
 * results and SDK responses are fed back into that handler. Three flags record which of these
 * returns has arrived, so onResume can close the activity when the user comes back after a cancel
 * with nothing else pending. Each exit in this class goes through finishWithErrorCode, which puts
 * a status code into the result intent.
 */
package com.quavatro.cyvozo.base.share.core.thirdpartyentryui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.base.share.core.ShareConfigs;
import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.config.sina.SinaConfig;
import com.quavatro.cyvozo.base.share.core.platform.sina.SinaShareHandler;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.utils.DataCache;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.guava.ObjectWrapper;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResponse;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResultDispatcher;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.WeiboShareCallbacks;
import com.sina.weibo.sdk.WbSdk;

/**
 * 微博的中间页
 */
public class SinaAssistActivity extends Activity implements WeiboShareCallbacks.ShareResponseCallback {

    private SinaShareHandler shareHandler;
    /**
     * Set by the last onActivityResult; true only when that result was RESULT_CANCELED.
     */
    private boolean cancelled;
    /**
     * Set once onResponse runs; with newIntentReceived it keeps onResume from closing a share that
     * has already returned.
     */
    private boolean responseReceived;
    private boolean newIntentReceived;

    /**
     * Errors delivered to onError end the activity with their status as the result code; onStart
     * only defers to the base callback.
     */
    private ShareListener.ShareCallback shareListener = new ShareListener.ShareCallback() {
        @Override
        public void onStart(ShareTarget type) {
            super.onStart(type);
        }

        @Override
        public void onError(ShareTarget type, int status, Throwable error) {
            finishWithErrorCode(status);
        }
    };

    public static void start(Activity activity, ShareParam shareParam, int targetRequestCode) {
        Intent intent = new Intent(activity, SinaAssistActivity.class);
        // The parameter travels through DataCache rather than the intent, under the key that
        // onCreate reads back.
        DataCache.put("share.sina.KEY_SHARE_PARAM", shareParam);
        activity.startActivityForResult(intent, targetRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SinaConfig sinaConfig = ShareConfigs.getSinaConfig();
        ShareParam shareParam = DataCache.get("share.sina.KEY_SHARE_PARAM", null);
        boolean isDebug = ResourceUtils.isDebug();
        if (isDebug) {
            // Only debug builds assert on the parameter here; other builds fall through to the
            // null handling below.
            ObjectWrapper.checkArgument(shareParam != null, "");
        }

        if (sinaConfig == null) {
            finishWithConfigError();
        } else {
            shareHandler = new SinaShareHandler(this, sinaConfig, shareListener);
            shareHandler.init(this, savedInstanceState);

            // Sharing runs only on a fresh launch, so a recreated activity waits for the outcome
            // of the share it already started instead of sharing again.
            if (savedInstanceState == null) {
                try {
                    if (shareParam == null) {
                        Throwable error = new ShareException("sina share param error");
                        shareListener.notifyError(ShareTarget.SINA, -236, error);
                        // A null parameter is reported as -236, then the activity closes with 201
                        // through finishWithPending.
                        finishWithPending();
                    } else {
                        shareHandler.share(shareParam);
                    }
                } catch (Exception e) {
                    // A share that throws is reported as -236, but this branch does not finish the
                    // activity itself.
                    shareListener.notifyError(ShareTarget.SINA, -236, e);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes with 201 when Weibo is installed, the last activity result was a cancel, and no
        // new intent or response has come back.
        if (!newIntentReceived && !responseReceived && WbSdk.isWbInstall(ResourceUtils.getContext())
                && this.cancelled && !isFinishing()) {
            finishWithPending();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntentReceived = true;
        shareHandler.handleIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recorded for onResume; any other result code clears it.
        this.cancelled = (resultCode == Activity.RESULT_CANCELED);
        shareHandler.handleActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // On success the returned data goes through the same handleIntent path as onNewIntent.
            shareHandler.handleIntent(this, data);
        }
    }

    @Override
    public void onResponse(ShareResponse response) {
        responseReceived = true;
        // shareHandler stays null when the Weibo config was missing in onCreate.
        if (shareHandler != null) {
            shareHandler.handleResponse(response);
        }
    }

    private void finishWithPending() {
        finishWithErrorCode(201);
    }

    private void finishWithConfigError() {
        finishWithErrorCode(-238);
    }

    /**
     * The activity result is always RESULT_OK, and the caller reads the outcome from the
     * extra_share_error_code extra, for example -238 when no Weibo config is set or 201 from
     * finishWithPending.
     */
    private void finishWithErrorCode(int status) {
        Intent intent = new Intent();
        intent.putExtra("extra_share_error_code", status);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Each WeiboShareCallbacks outcome is passed on to ShareResultDispatcher together with this
     * activity.
     */
    @Override
    public void onWbShareCancel() {
        ShareResultDispatcher.dispatchCancel(this);
    }

    @Override
    public void onWbShareFail() {
        ShareResultDispatcher.dispatchFailure(this);
    }

    @Override
    public void onWbShareSuccess() {
        ShareResultDispatcher.dispatchSuccess(this);
    }
}
