/*
 * Immutable value holding the key, run code and time of a validation request.
 */
package com.wellara.conn.core.session.validate;

import org.json.JSONObject;

public class ValidateRequest {

    public final String key;
    public final String runCode;
    public final long time;

    public static ValidateRequest fromJson(JSONObject json) {
        // The opt getters return defaults instead of throwing, so missing fields never fail
        // parsing; runCode comes from the lowercase runcode key.
        String key = json.optString("key");
        String runCode = json.optString("runcode");
        long time = json.optLong("time");
        return new ValidateRequest(key, runCode, time);
    }

    public ValidateRequest(String key, String runCode, long time) {
        this.key = key;
        this.runCode = runCode;
        this.time = time;
    }
}
