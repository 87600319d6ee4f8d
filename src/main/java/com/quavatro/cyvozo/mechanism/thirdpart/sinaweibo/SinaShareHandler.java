/*
 * Thin WbShareHandler subclass. handleIntent exposes the SDK's doResultIntent, so a share result
 * intent is fed to a callback, and isWbInstalled checks for the Weibo app using the application
 * context.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.app.Activity;
import android.content.Intent;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class SinaShareHandler extends WbShareHandler {

    public SinaShareHandler(Activity activity) {
        super(activity);
    }

    public void handleIntent(Intent intent, WbShareCallback callback) {
        doResultIntent(intent, callback);
    }

    public boolean isWbInstalled() {
        return WbSdk.isWbInstall(AppContexts.getApplication());
    }
}
