package com.quavatro.cyvozo.h5container.impl;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "sonic" object a page sees: when the host started loading it.
 */
public class InkeSonicJavaScriptInterface {

    public static final String PARAM_LOAD_URL_TIME = "loadUrlTime";

    private final InkeVasSonicSessionClientImpl sessionClient;

    private final Intent intent;

    public InkeSonicJavaScriptInterface(InkeVasSonicSessionClientImpl sessionClient, Intent intent) {
        this.sessionClient = sessionClient;
        this.intent = intent;
    }

    /**
     * {"loadUrlTime": ms, "sonic": whether a VasSonic session serves the page}.
     */
    @JavascriptInterface
    public String getPerformance() {
        JSONObject result = new JSONObject();
        try {
            result.put(PARAM_LOAD_URL_TIME, intent != null ? intent.getLongExtra(PARAM_LOAD_URL_TIME, -1) : -1);
            result.put("sonic", sessionClient != null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
