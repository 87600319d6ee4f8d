/*
 * Callback that receives one result as a JSONObject.
 */
package com.quavatro.cyvozo.business.room.roomhavefun;

import org.json.JSONObject;

public interface JsonResultListener {

    void onResult(JSONObject jsObject);
}
