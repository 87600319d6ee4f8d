/*
 * Splits a pay result string on ';' and keeps, for each of its three keys, the text between '={'
 * and the closing '}'. The getters return what was found, or null.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.alipay;

import android.text.TextUtils;

/**
 * The result string of a pay call, "resultStatus={9000};result={...};memo={...}", read into
 * its three parts. "9000" is the status of a paid order.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * On a null or empty string every field stays null. A part with an unknown key is skipped, and
     * a later part with the same key overwrites the earlier one.
     */
    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo={")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * Returns null unless content both starts with key plus '={' and ends with '}'. For example,
     * "memo={ok}" with key "memo" gives "ok", and "memo={}" gives an empty string.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        if (!content.startsWith(prefix) || !content.endsWith("}")) {
            return null;
        }
        return content.substring(prefix.length(), content.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
