/*
 * Keeps the whole body text as data without deserializing it, so any non-null body that passes the
 * dm_error check counts as parsed.
 */
package com.quavatro.cyvozo.network.http.response;

import org.json.JSONObject;

public class StringResponse extends BeanResponse<String> {
    public StringResponse(Class<String> tClass) {
        super(tClass);
    }

    @Override
    public boolean parseResult(String result, JSONObject jSONObject) {
        data = result;
        if (data != null) return true;
        return false;
    }
}
