/*
 * Decodes a stored cache entry, a JSON object with "time" and "resultJsonStr" fields, into a
 * NetworkResult carrying that body and timestamp. Empty or unparseable input yields an empty body
 * stamped with the current time, and a missing time also defaults to now.
 */
package com.quavatro.cyvozo.network.http;

import android.text.TextUtils;

import org.json.JSONObject;

public class CacheParser {
    public static NetworkResult parseCache(String actingCacheJsonStr) {
        long time = System.currentTimeMillis();
        String resultJsonStr = "";

       // wrapper的key中，保存对应数据的保存时间(time)和数据(resultJsonStr)
        if (!TextUtils.isEmpty(actingCacheJsonStr))
            try {
                JSONObject jo = new JSONObject(actingCacheJsonStr);
                time = jo.optLong("time", System.currentTimeMillis());
                resultJsonStr = jo.optString("resultJsonStr", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        NetworkResult netWorkResultEntity = new NetworkResult(resultJsonStr, time);
        return netWorkResultEntity;
    }
}
