package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QQ open SDK class of the same name (no registry serves it): QQ is not on this host, so sign-in and share
 * report an error. What the app hands to a share is kept, in order, in SHARED_TO_QQ and SHARED_TO_QZONE.
 */
public class Tencent {
    public static final List<Bundle> SHARED_TO_QQ = new ArrayList<>();
    public static final List<Bundle> SHARED_TO_QZONE = new ArrayList<>();

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        notUsable(listener);
        return -1;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        SHARED_TO_QQ.add(params);
        notUsable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        SHARED_TO_QZONE.add(params);
        notUsable(listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void notUsable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ is not available", null));
        }
    }
}
