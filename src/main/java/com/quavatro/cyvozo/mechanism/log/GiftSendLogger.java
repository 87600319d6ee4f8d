/*
 * Reports a successful gift send to Umeng analytics as a "send_gift_success" event, turning fields
 * of the gift JSON into string properties.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiftSendLogger {
    public GiftSendLogger() {
        super();
    }

    public static void sendGiftSuccess(JSONObject jsonObject) {
        Map<String, Object> value = new HashMap<String, Object>();
        // optInt yields 0 for a missing or non-numeric key, so absent ids are logged as "0" rather
        // than failing.
        value.put("gift_id", "" + jsonObject.optInt("id"));
        JSONObject giftJson = jsonObject.optJSONObject("gift");
        // Name and point are recorded only when a nested "gift" object exists.
        if (giftJson != null) {
            value.put("gift_name", giftJson.optString("name"));
            value.put("gift_point", "" + giftJson.optInt("point"));
        }
        value.put("gift_rcv_id", "" + jsonObject.optInt("rcv"));
        value.put("gift_send_id", "" + jsonObject.optInt("userid"));
        MobclickAgent.onEventObject(ResourceUtils.getAppContext(), "send_gift_success", value);
    }
}
