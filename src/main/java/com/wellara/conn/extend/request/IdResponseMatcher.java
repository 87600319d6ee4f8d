/*
 * Matches replies to requests by an id stored under the nested "b" object: attachId writes the id
 * there before sending, and matches compares the request's own id with the "b".id read from an
 * incoming message.
 */
package com.wellara.conn.extend.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class IdResponseMatcher implements ResponseMatcher {

    static final IdResponseMatcher INSTANCE = new IdResponseMatcher();

    /**
     * 把id写入消息的"b"字段，收到回复时据此匹配
     */
    @Override
    public void attachId(@NonNull Request2 msg, @NonNull String id) {
        JSONObject data = msg.data;

        attachIdToData(id, data);

    }

    private void attachIdToData(@NonNull String id, JSONObject data) {
        // Without a "b" object nothing is attached and no error is raised.
        JSONObject b = data.optJSONObject("b");
        if (b != null) {
            try {
                b.put("id", id);
            } catch (JSONException e) {
                throw new RuntimeException("impossible", e);
            }
        }
    }

    @Nullable
    private String readId(JSONObject data) {
        JSONObject b = data.optJSONObject("b");
        // When "b" exists but has no id, optString yields an empty string rather than null.
        return b == null ? null : b.optString("id");
    }

    @Override
    public boolean matches(Request2 msg, JSONObject data) {
        return TextUtils.equals(msg.id, readId(data));
    }
}
