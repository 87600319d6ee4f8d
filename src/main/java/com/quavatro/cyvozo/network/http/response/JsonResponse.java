/*
 * Parses a server answer of the form {"dm_error":0,"error_msg":...}. handleResult stores the raw
 * text and lets BaseResponse.parseJson set success through checkSuccess. Only on success does it
 * ask the subclass's parseResult to read the data. A failed check or a false parseResult is logged
 * with the request's configured path, or its name when the path is empty. Exceptions are caught
 * and logged rather than thrown.
 */
package com.quavatro.cyvozo.network.http.response;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.network.builder.URLBuilder.RequestConfig;

import org.json.JSONObject;

public abstract class JsonResponse extends BaseResponse {

    protected final int defaultErrorCode = 0;
    protected final String defaultErrorMessage = "网络不稳定，请重试";
    protected final String errorCodeKey = "dm_error";
    protected final String errorMsgKey = "error_msg";
    protected final String expireTimeKey = "expire_time";

    /**
     * Volatile, so the body stored by handleResult is visible to another thread that later calls
     * getRawResult.
     */
    private volatile String rawResult;

    @Override
    public void handleResult(String result) {
        rawResult = result;
        try {
            boolean isParseSuccess = false;
            JSONObject rspjsonObject = super.parseJson(result);
            if (isSuccess()) {
                if (!TextUtils.isEmpty(result))
                    isParseSuccess = parseResult(result, rspjsonObject);
            }

            if (!isParseSuccess) {

                RequestConfig requestConfig = paramEntity.getClass().getAnnotation(RequestConfig.class);
                String url;
                if (!requestConfig.path().isEmpty()) {
                    url = requestConfig.path();
                } else {
                    url = requestConfig.name();
                }
                Log.e("IKNetwork", "Gson parse error url or urlKey:" + url + "-- is request success?" + isSuccess());
            }
        } catch (Exception e) {
            Log.e("BaseInkeResponser", "parser:error: " + e.getMessage());
        }
    }

    public String getRawResult() {
        return rawResult;
    }

    public abstract boolean parseResult(String result, JSONObject jSONObject);


    @Override
    public boolean checkSuccess(JSONObject jsonObject) {
        boolean isSuccess = false;
        if (jsonObject != null) {
            // A missing dm_error falls back to 0 and counts as success. For example,
            // {"dm_error":3,"error_msg":"x"} gives errorCode 3, errorMessage "x" and false.
            errorCode = jsonObject.optInt(errorCodeKey, defaultErrorCode);
            errorMessage = jsonObject.optString(errorMsgKey, defaultErrorMessage);
            if (errorCode == 0) isSuccess = true;
        }
        return isSuccess;
    }
}
