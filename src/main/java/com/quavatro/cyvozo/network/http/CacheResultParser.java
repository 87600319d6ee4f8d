/*
 * Reads a cached entry stored as JSON with a "time" and a "resultJsonStr" field and turns it into
 * a NetworkResult. An empty or unparseable entry gives an empty body stamped with the current
 * time.
 */
package com.quavatro.cyvozo.network.http;

import android.text.TextUtils;

import org.json.JSONObject;

public class CacheResultParser {

    public static NetworkResult parse(String actingCacheJsonStr) {
        long time = System.currentTimeMillis();
        String resultJsonStr = "";
        if (!TextUtils.isEmpty(actingCacheJsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(actingCacheJsonStr);
                // A missing time falls back to now, so an entry without a timestamp always looks
                // freshly cached.
                time = jsonObject.optLong("time", System.currentTimeMillis());
                resultJsonStr = jsonObject.optString("resultJsonStr", "");
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return new NetworkResult(resultJsonStr, time);
    }
}
