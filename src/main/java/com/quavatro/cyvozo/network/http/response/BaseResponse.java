/*
 * Bridges BaseHttpResponse's parsing hooks to subclass hooks: parseBody hands the raw body to
 * handleResult, and parseJson(JSONObject) defers to checkSuccess. The String overload of parseJson
 * lets a subclass parse a body and set success and errorCode in one call.
 */
package com.quavatro.cyvozo.network.http.response;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class BaseResponse extends BaseHttpResponse {
    private static final String TAG = BaseResponse.class.getSimpleName();

    @Override
    public BaseResponse copy() throws CloneNotSupportedException {
        return (BaseResponse) super.copy();
    }

    public abstract void handleResult(String result);

    @Override
    public void parseBody(String body) {
        handleResult(body);
    }

    @Override
    public boolean parseJson(JSONObject jsonObject) {
        return checkSuccess(jsonObject);
    }

    public abstract boolean checkSuccess(JSONObject jSONObject);

    /**
     * Never returns null. A null or empty result skips parsing, leaves success and errorCode as
     * they were, and still yields an empty JSONObject.
     */
    public JSONObject parseJson(String result) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                jsonObject = new JSONObject(result);
                success = checkSuccess(jsonObject);
            } catch (Exception e) {
                // 结果不是 JSON 时仍视为成功，由子类解析原始字符串
                errorCode = 0;
                success = true;
                e.printStackTrace();
            }
        }
        if (jsonObject == null) jsonObject = new JSONObject();
        return jsonObject;
    }
}
