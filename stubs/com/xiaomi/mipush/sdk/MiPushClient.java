package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in for the Xiaomi push SDK class of the same name (no registry serves it): the Mi push service is not on this host, so no registration id is ever handed out. */
public class MiPushClient {

    public static String getRegId(Context context) {
        return null;
    }
}
