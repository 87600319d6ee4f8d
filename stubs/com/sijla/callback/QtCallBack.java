// Stand-in for the Sijla/Qt statistics SDK callback (com.sijla.callback.QtCallBack), which no registry serves.
package com.sijla.callback;

import org.json.JSONObject;

public interface QtCallBack {
    void uploadCallBack(JSONObject msg);
}
