/*
 * SsoHandler that can only be obtained through create, which installs the Weibo SDK with the given
 * AuthInfo on the application context before building the handler for the activity.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.app.Activity;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SinaSsoHandler extends SsoHandler {

    public static SinaSsoHandler create(Activity activity, AuthInfo mAuthInfo) {
        WbSdk.install(AppContexts.getApplication(), mAuthInfo);
        return new SinaSsoHandler(activity);
    }

    private SinaSsoHandler(Activity activity) {
        super(activity);
    }
}
