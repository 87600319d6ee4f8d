/*
 * Lazily created singleton that starts Weibo SSO login. Each login builds a fresh SsoHandler for
 * the activity and stores it in the public ssoHandler field, replacing any earlier one. The
 * outcome goes to the listener, and a null activity does nothing.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.app.Activity;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SinaSsoLoginHelper {

    public SsoHandler ssoHandler = null;

    private static SinaSsoLoginHelper instance = null;

    private SinaSsoLoginHelper() {
    }

    public static synchronized SinaSsoLoginHelper getInstance() {
        if (instance == null) {
            instance = new SinaSsoLoginHelper();
        }
        return instance;
    }

    public void login(Activity context, SinaLoginListener loginListener) {
        if (context != null) {
            ssoHandler = new SsoHandler(context);
            ssoHandler.authorize(loginListener);
        }
    }
}
