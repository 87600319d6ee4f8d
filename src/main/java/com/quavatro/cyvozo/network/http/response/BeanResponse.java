package com.quavatro.cyvozo.network.http.response;

import com.quavatro.cyvozo.json.SafeJsonUtils;

import org.json.JSONObject;

/**
 * Deserializes the whole body into beanClass; the JSONObject argument is ignored.
 */
public class BeanResponse<E> extends JsonResponse {
    private static final String TAG = BeanResponse.class.getSimpleName();

    protected E data;
    private Class<E> beanClass;

    /**
     * Kept because E is erased at runtime.
     */
    public BeanResponse(Class<E> beanClass) {
        this.beanClass = beanClass;
    }

    @Override
    public boolean parseResult(String result, JSONObject jSONObject) {
        // Returns true only when SafeJsonUtils yields a non-null object.
        data = SafeJsonUtils.fromJson(result, beanClass);
        if (data != null) return true;
        return false;
    }

    public E getData() {
        return data;
    }

    /**
     * The parsed bean, under the name some callers use.
     */
    public E getResultEntity() {
        return data;
    }
}
