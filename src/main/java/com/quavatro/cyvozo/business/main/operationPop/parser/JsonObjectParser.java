/*
 * Parses the whole response text into the class given to the constructor with JsonUtils, ignoring
 * the JSONObject passed in, and hands that object back from getData.
 */
package com.quavatro.cyvozo.business.main.operationPop.parser;

import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import org.json.JSONObject;

/**
 * 将返回数据解析为指定类型
 */
public class JsonObjectParser<E> extends ObjectResponse {
    private static final String TAG = JsonObjectParser.class.getSimpleName();
    private E data2;
    private Class<E> clazz;

    public JsonObjectParser(Class dataClass) {
        super(dataClass);
        this.clazz = dataClass;
    }

    @Override
    public boolean parseData(String result, JSONObject jsonObject) {
        this.data2 = JsonUtils.fromJson(result, this.clazz);
        // Reports failure when JsonUtils yields null.
        return data2 != null;
    }

    @Override
    public E getData() {
        return this.data2;
    }
}
