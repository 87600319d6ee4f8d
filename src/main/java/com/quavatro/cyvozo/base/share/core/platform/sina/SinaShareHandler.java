package com.quavatro.cyvozo.base.share.core.platform.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.share.core.ShareException;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.config.sina.SinaConfig;
import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ThumbShareParam;
import com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.ShareResponse;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Builds the Weibo message of a ShareParam and sends it through the SDK for SinaAssistActivity.
 * Every ended share (200 success, 201 cancel, 202 failure) goes to the callback's notifyError,
 * which ends the assist screen with that status.
 */
public class SinaShareHandler {

    private final SinaConfig config;
    private final ShareListener.ShareCallback callback;
    private com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareHandler handler;

    public SinaShareHandler(Activity activity, SinaConfig config, ShareListener.ShareCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public void init(Activity activity, Bundle savedInstanceState) {
        WbSdk.install(activity, new AuthInfo(activity, config.getAppKey(), config.getRedirectUrl(), config.getScope()));
        handler = new com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo.SinaShareHandler(activity);
        handler.registerApp();
    }

    public void share(ShareParam param) {
        callback.onStart(ShareTarget.SINA);
        if (!handler.isWbInstalled()) {
            callback.notifyError(ShareTarget.SINA, ShareListener.STATUS_ERROR, new ShareException("Weibo is not installed"));
            return;
        }
        handler.shareMessage(buildMessage(param), false);
    }

    /**
     * One text of title, content and link (those present, space-joined), with the image when the
     * param carries a bitmap.
     */
    public static WeiboMultiMessage buildMessage(ShareParam param) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{param.getTitle(), param.getContent(), param.getTargetUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        TextObject textObject = new TextObject();
        textObject.text = text.toString();
        message.textObject = textObject;

        ShareImage image = null;
        if (param instanceof ImageShareParam) {
            image = ((ImageShareParam) param).getImage();
        } else if (param instanceof ThumbShareParam) {
            image = ((ThumbShareParam) param).getThumb();
        }
        Bitmap bitmap = image == null ? null : image.getBitmap();
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            message.imageObject = imageObject;
        }
        return message;
    }

    /**
     * The activity, when it takes the SDK's callbacks, gets the outcome read from the intent.
     */
    public void handleIntent(Activity activity, Intent intent) {
        if (handler != null && activity instanceof WbShareCallback) {
            handler.handleIntent(intent, (WbShareCallback) activity);
        }
    }

    /**
     * Weibo answers a share through the result intent (handleIntent); a cancelled result is left
     * to the assist screen, which waits for a late response before it reports pending.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * errorCode 0 success, 1 cancel, anything else failure.
     */
    public void handleResponse(ShareResponse response) {
        int status;
        if (response.errorCode == 0) {
            status = ShareListener.STATUS_SUCCESS;
        } else if (response.errorCode == 1) {
            status = ShareListener.STATUS_CANCEL;
        } else {
            status = ShareListener.STATUS_ERROR;
        }
        callback.notifyError(ShareTarget.SINA, status,
                status == ShareListener.STATUS_ERROR ? new ShareException("Weibo share failed") : null);
    }
}
