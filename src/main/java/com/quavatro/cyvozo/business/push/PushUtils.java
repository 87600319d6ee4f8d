package com.quavatro.cyvozo.business.push;

import com.quavatro.cyvozo.business.push.passthrough.PushRegistrationHelper;

/**
 * The id under which this device receives pushes, for display: the first valid one of JPush,
 * Xiaomi, Huawei and Oppo, or an empty string.
 */
public class PushUtils {

    public static String getPushId() {
        String[] ids = {PushRegistrationHelper.getJPushRegId(), PushRegistrationHelper.getMiRegId(),
                HuaWeiPushReceiver.getToken(), OppoPushManager.getPushToken()};
        for (String id : ids) {
            if (PushRegistrationHelper.isValidToken(id)) {
                return id;
            }
        }
        return "";
    }
}
