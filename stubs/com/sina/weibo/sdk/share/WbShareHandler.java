package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Weibo SDK class of the same name (no registry serves it). The messages handed to Weibo are kept, in
 * order, in SENT; Weibo's answer comes back as an intent whose "_weibo_resp_errcode" is 0 (shared), 1 (cancelled) or
 * another code (failed); an intent without one is a failure.
 */
public class WbShareHandler {
    public static final String RESP_ERRCODE = "_weibo_resp_errcode";
    public static final List<WeiboMultiMessage> SENT = new ArrayList<>();

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        SENT.add(message);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback == null) {
            return;
        }
        int code = intent == null ? 2 : intent.getIntExtra(RESP_ERRCODE, 2);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
