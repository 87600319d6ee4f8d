package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for the JPush SDK class of the same name (no registry serves it): the JPush service is not on this host, so no registration id is ever handed out. */
public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
