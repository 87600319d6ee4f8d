/*
 * Deserializes a raw JSON reply into an instance of the constructor's class and keeps it in model
 * for getModel(); handleResult calls parseJson, then parseResult.
 */
package com.quavatro.cyvozo.business.login.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.network.http.response.JsonResponse;

import org.json.JSONObject;

public class JsonModelResponse<E> extends JsonResponse {
    private static final String TAG2 = JsonModelResponse.class.getSimpleName();

    protected E model;
    // 用于生成Json Model
    private Class<E> modelClass;

    public JsonModelResponse(Class<E> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public void handleResult(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = parseJson(result);

            // parseJson runs even on an empty result, which then skips model parsing; any
            // exception ends the method silently, so model keeps its last value (null at first).
            if (TextUtils.isEmpty(result)) {
                return;
            }
            parseResult(result, jsonObject);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean parseResult(String result, JSONObject jsonObject) {
        // The JSONObject argument is unused, and a non-null model means success.
        model = SafeJsonUtils.fromJson(result, modelClass);
        return model != null;
    }

    public E getModel() {
        return model;
    }
}
