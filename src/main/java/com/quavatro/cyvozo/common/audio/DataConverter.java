package com.quavatro.cyvozo.common.audio;

import com.quavatro.cyvozo.common.helper.JsonCacheUtils;

/**
 * The app's JSON object cache (JsonCacheUtils), under the name and key names some callers use.
 */
public class DataConverter extends JsonCacheUtils {

    public static String getLoginResultKey() {
        return getLoginKey();
    }

    public static String getVisitorLoginResultKey() {
        return getVisitorKey();
    }

    public static String getUserModelKey(int uid) {
        return getUserKey(uid);
    }

    public static String getAccompanyListPath() {
        return getAccoListPath();
    }

    public static String getBindPhonePath(int uid) {
        return getPhoneFilePath(uid);
    }

    public static String getUserFilePath(int uid) {
        return getPhoneFilePath(uid);
    }

    /** The key of a store that has no name of its own. */
    public static String getDefault() {
        return "default";
    }
}
