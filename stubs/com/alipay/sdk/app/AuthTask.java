package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's AuthTask (account authorisation; the SDK is not served by any
 * registry). Like {@link PayTask} it authorises nothing: every call answers the SDK's
 * "user cancelled" result (status 6001), so no Alipay account gets bound.
 */
public class AuthTask {
    public static final String CANCELLED = "resultStatus={6001};result={};memo={not authorised: auth SDK stand-in}";

    public AuthTask(Activity activity) {
    }

    /**
     * Answers the raw result string of the SDK: always cancelled.
     */
    public String auth(String authInfo, boolean showLoading) {
        return CANCELLED;
    }
}
