/*
 * Hands a listener one link message per call as a parsed JSON object.
 */
package com.quavatro.cyvozo.business.room.link.callback;

import org.json.JSONObject;

public interface LinkMessageCallback {
    void onMessage(JSONObject jsonObject);
}
