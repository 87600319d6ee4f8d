/*
 * Abstract base for HTTP results. It keeps the success and cache flags, the error code and
 * message, the request parameters and the response headers, and leaves decoding to subclasses
 * through parseBody and parseJson. parseResult turns a body string into a JSONObject and lets
 * parseJson decide the success flag. Copies made by clone or copy are shallow, so headers and
 * paramEntity stay shared with the original.
 */
package com.quavatro.cyvozo.network.http.response;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.network.http.param.IParamEntity;

import okhttp3.Headers;

import org.json.JSONObject;

public abstract class BaseHttpResponse implements Cloneable {
    private static final String simpleName = BaseHttpResponse.class.getSimpleName();

    /**
     * Stays -1 until a setter changes it or a parse failure in parseResult writes 0.
     */
    protected int errorCode = -1;
    protected boolean cache = false;
    public boolean success = false;
    public String errorMessage;

    public IParamEntity paramEntity;

    public Headers headers;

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

    public abstract void parseBody(String body);

    public abstract boolean parseJson(JSONObject jsonObject);

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }


    public void setCache(boolean cache) {
        this.cache = cache;
    }

    /**
     * Object.clone copies field values only, so the copy refers to the same Headers and
     * IParamEntity objects as this one.
     */
    public BaseHttpResponse copy() throws CloneNotSupportedException {
        return  (BaseHttpResponse) super.clone();
    }

    /**
     * Null or empty input skips parsing, leaves success untouched and returns a new empty
     * JSONObject; for example "" on a fresh object gives {} with success still false. If the text
     * fails to parse, or parseJson throws, the error is recorded as errorCode 0 and success true,
     * and an empty object is returned.
     */
    public JSONObject parseResult(String result) {
        JSONObject obj = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                obj = new JSONObject(result);
                success = parseJson(obj);
            } catch (Exception e) {
                errorCode = 0;
                success = true;
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (obj == null) {
            obj = new JSONObject();
        }
        return obj;
    }

    public void setParamEntity(IParamEntity param) {
        this.paramEntity = param;
    }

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
