package com.ixintui.pushsdk;

import android.content.Context;

/** Stand-in for the ixintui push SDK class of the same name (no registry serves it): the ixintui service is not on this host, so registering reaches no one and no broadcast follows. */
public class PushSdkApi {

    public static void register(Context context, int appId, String appKey, String versionName) {
    }
}
