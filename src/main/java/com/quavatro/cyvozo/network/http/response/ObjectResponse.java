/*
 * Decodes the whole result string into an instance of the class given at construction through
 * JsonUtils.fromJson. The parse counts as successful when a non-null object comes back. getData,
 * getResultEntity and getResult all return that same object, and rootJson is not consulted.
 */
package com.quavatro.cyvozo.network.http.response;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;

import org.json.JSONObject;

/**
 * 用于解析data数据
 */
public class ObjectResponse<E> extends JsonResponse {
    private static final String simpleName2 = ObjectResponse.class.getSimpleName();

    protected E data;
    private Class<E> dataClass;

    public ObjectResponse(Class<E> clazz) {
        this.dataClass = clazz;
    }

    @Override
    public boolean parseResult(String result, JSONObject jsonObject) {
        return parseData(result, jsonObject);
    }

    public boolean parseData(String jsonString, JSONObject rootJson) {
        data = JsonUtils.fromJson(jsonString, dataClass);
        return data != null;
    }

    public E getData() {
        return data;
    }

    public E getResultEntity() {
        return data;
    }

    public E getResult() {
        return data;
    }

    public String getErrorMsg() {
        return getErrorMessage();
    }
}
