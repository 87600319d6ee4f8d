/*
 * Gson-mapped shape of a pay message: the top-level data object holds an integer charge id plus
 * extend_act and extend_data, which stay plain strings and are not parsed further here.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 支付model
 */
public class InkeJavaScriptPayModel extends BaseModel {

    @SerializedName("data")
    public PayInfo data;

    public class PayInfo {

        @SerializedName("charge_id")
        public int chargeId;

        @SerializedName("extend_act")
        public String extendAct;

        @SerializedName("extend_data")
        public String extendData;
    }
}
