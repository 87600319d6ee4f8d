/*
 * Reads the current registration ids from the Mi push and JPush SDKs using the application
 * context, and treats any non-null, non-empty id as a valid token.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 *  Push 注册信息帮助类
 */

public class PushRegistrationHelper {

    public static String getMiRegId() {
        return MiPushClient.getRegId(ResourceUtils.getAppContext());
    }

    public static String getJPushRegId() {
        return JPushInterface.getRegistrationID(ResourceUtils.getAppContext());
    }


    public static boolean isValidToken(String rid) {
        return !TextUtils.isEmpty(rid);
    }
}
