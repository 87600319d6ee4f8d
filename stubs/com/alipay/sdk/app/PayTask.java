package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the pay SDK is not served by any registry).
 * It pays nothing: every call answers the SDK's "user cancelled" result (status 6001), so an
 * order stays unpaid and the balance does not rise. A test that needs a paid order says so
 * itself through {@link #answerNextWith(String)}.
 */
public class PayTask {
    public static final String UNPAID = "resultStatus={6001};result={};memo={unpaid: pay SDK stand-in}";

    private static volatile String nextAnswer;

    public PayTask(Activity activity) {
    }

    /**
     * Answers the raw result string of the SDK; unpaid unless a test set the next answer.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String answer = nextAnswer;
        nextAnswer = null;
        return answer != null ? answer : UNPAID;
    }

    /**
     * For tests only: the next pay call answers this raw result once.
     */
    public static void answerNextWith(String rawResult) {
        nextAnswer = rawResult;
    }

    public String getVersion() {
        return "stand-in";
    }
}
