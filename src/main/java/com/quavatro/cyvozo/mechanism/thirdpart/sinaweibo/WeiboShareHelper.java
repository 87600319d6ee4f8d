/*
 * Extends the SDK's WbShareHandler to expose its result-intent handling as a public method. It
 * also reports whether the Weibo app is installed, checked against the application context rather
 * than the activity.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.app.Activity;
import android.content.Intent;

import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboShareHelper extends WbShareHandler {

    public WeiboShareHelper(Activity context){
        super(context);
    }

    public void handleResultIntent(Intent intent, WbShareCallback listener){
        doResultIntent(intent, listener);
    }

    public boolean isWeiboInstalled(){
        return WbSdk.isWbInstall(AppContextUtils.getContext());
    }
}
