/*
 * Decides whether a room message belongs to the current room by comparing its liveid with the
 * current one.
 */
package com.quavatro.cyvozo.business.room.message;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 房间内的 liveid 检测工具。不带 liveid 的消息（liveid 视为 "0"）也算有效。
 */
public class LiveIdChecker {

    public static boolean isLiveIdValid(JSONObject json,@NonNull String currentLiveId) {
        boolean ret = false;
        if (json != null) {
            String liveId = getLiveId(json);
            // A null JSON is rejected. Liveid "0" passes for any room, while "7" against current
            // "8" fails.
            if (TextUtils.equals(liveId, currentLiveId) || TextUtils.equals(liveId, "0")) {
                ret = true;
            }
        }
        return ret;
    }


    public static String getLiveId(@NonNull JSONObject jsonObject) {
        return jsonObject.optString("liveid", "0");
    }
}
