package com.quavatro.cyvozo.business.room.roompk.model;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.network.http.response.JsonResponse;

import org.json.JSONObject;

public class JsonEntityCallback<E> extends JsonResponse {
    protected E entity;

    private Class<E> entityClass;

    public JsonEntityCallback(Class<E> clazz) {
        entityClass = clazz;
    }

    @Override
    public void parseBody(String result) {
        // Parse errors are only printed, and entity then stays null or keeps its earlier value. An
        // empty body skips parseResult(String, JSONObject).
        try {
            JSONObject rspjsonObject = parseResult(result);
            if (!TextUtils.isEmpty(result)) {
                parseResult(result, rspjsonObject);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // The whole response body is mapped onto the entity class
    @Override
    public boolean parseResult(String result, JSONObject jobj) {

        // jobj goes unused; the raw string is parsed again.
        entity = JsonUtils.fromJson(result, entityClass);

        return (entity != null);
    }

    public E getEntity() {
        return entity;
    }

}
