package com.quavatro.cyvozo.network.http.response;

import com.quavatro.cyvozo.json.SafeJsonUtils;

import org.json.JSONObject;

/**
 * Deserializes the whole body into beanClass; the JSONObject argument is ignored. It is the same
 * response as ObjectResponse (the data of a {"dm_error":0,...} answer), parsed with SafeJsonUtils.
 */
public class BeanResponse<E> extends ObjectResponse<E> {
    private static final String TAG = BeanResponse.class.getSimpleName();

    private Class<E> beanClass;

    /**
     * Kept because E is erased at runtime.
     */
    public BeanResponse(Class<E> beanClass) {
        super(beanClass);
        this.beanClass = beanClass;
    }

    @Override
    public boolean parseResult(String result, JSONObject jSONObject) {
        // Returns true only when SafeJsonUtils yields a non-null object.
        data = SafeJsonUtils.fromJson(result, beanClass);
        if (data != null) return true;
        return false;
    }

    /**
     * The server's message (error_msg), under the name some callers use.
     */
    public String getMessage() {
        return getErrorMessage();
    }
}
