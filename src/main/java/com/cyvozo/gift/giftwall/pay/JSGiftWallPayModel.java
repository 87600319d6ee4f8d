/*
 * Gson maps a data object holding charge_id, extend_act and extend_data onto the nested class; the
 * two extend values stay raw strings for the caller to interpret.
 */
package com.cyvozo.gift.giftwall.pay;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class JSGiftWallPayModel extends BaseModel {
    @SerializedName("data")
    public JSGiftWallPayData data;

    public class JSGiftWallPayData {
        @SerializedName("charge_id")
        public int chargeId;
        @SerializedName("extend_act")
        public String extendAct;
        @SerializedName("extend_data")
        public String extendData;
    }
}
