package com.quavatro.cyvozo.network.http.response;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.param.IParamEntity;

import okhttp3.Headers;

import org.json.JSONObject;

/**
 * Base for parsed HTTP results. errorCode stays -1 and success stays false until a subclass or
 * parseJson sets them.
 */
public abstract class BaseResponse implements Cloneable {
    private static final String TAG = BaseResponse.class.getSimpleName();

    protected int errorCode = -1;
    public String errorMessage;

    protected boolean cache = false;
    public boolean success = false;

    public IParamEntity paramEntity;
    public Headers headers;

    /**
     * Goes through copy(), which is Object.clone. That is a shallow copy, so paramEntity and
     * headers are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public boolean isCache() {
        return cache;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }


    public void setCache(boolean isCache) {
        this.cache = isCache;
    }

    public BaseResponse copy() throws CloneNotSupportedException {
        return (BaseResponse) super.clone();
    }

    public abstract void handleResult(String result);

    public abstract boolean checkSuccess(JSONObject jSONObject);


    /**
     * Never returns null. Empty or null input skips parsing, leaves success unchanged and gets an
     * empty object back.
     */
    public JSONObject parseJson(String result) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                jsonObject = new JSONObject(result);
                // An exception thrown by checkSuccess also lands in the catch below, so success
                // ends true while the parsed object is still returned.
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

    public void setParamEntity(IParamEntity paramEntity) {
        this.paramEntity = paramEntity;
    }

    /**
     * Returns Object so subclasses can expose a different parameter type.
     */
    public Object getParamEntity() {
        return paramEntity;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }
}
