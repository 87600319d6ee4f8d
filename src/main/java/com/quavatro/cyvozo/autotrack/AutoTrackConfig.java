/*
 * Holds the settings a host app hands to the tracking manager: identifiers, endpoint URLs, tokens,
 * a debug switch, a retry interval and an optional HTTP client. toString renders them as one JSON
 * text that the manager writes to its log.
 */
package com.quavatro.cyvozo.autotrack;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoTrackConfig {

    public String           appid           = "";
    public String           biz             = "";
    public String           cv              = "";
    public String           lc              = "";
    public String           uid             = "";
    public String           cc              = "";
    public String           devi            = "";
    public String           smid            = "";
    public HashMap<String, String> extras;
    public String  uploadUrl         = "";
    public String  configUrl         = "";
    public String  appToken          = "";
    public String  userToken         = "";
    public boolean debuggable        = false;
    /**
     * Seconds. When 0, the failed-data retry timer uses the default interval. When negative,
     * initAutoTrack stops before starting anything.
     */
    public int             retryInterval   = 0;  //in secs
    /**
     * When set, the manager passes this client to the network layer; when null, the network layer
     * is initialised from the Context instead.
     */
    public OkHttpClient httpClient;

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            jsonObject.put("cv", cv);
            jsonObject.put("lc", lc);
            jsonObject.put("uid", uid);
            jsonObject.put("cc", cc);
            jsonObject.put("devi", devi);
            jsonObject.put("smid", smid);
            jsonObject.put("retryInterval", retryInterval);
            jsonObject.put("uploadUrl", uploadUrl);
            jsonObject.put("configUrl", configUrl);
            jsonObject.put("appToken", appToken);
            jsonObject.put("userToken", userToken);
            jsonObject.put("biz", biz);
            // extras and httpClient are written as their toString text and only when non-null;
            // debuggable is never written.
            if (extras != null)
                jsonObject.put("extras", extras.toString());
            if (httpClient != null)
                jsonObject.put("httpClient", httpClient.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
