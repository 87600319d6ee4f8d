/*
 * This response model has the same shape as the first-charge model: a Gson-mapped data field whose
 * nested type declares no fields.
 */
package com.cyvozo.gift.giftwall.bottom.pay;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class JSGiftWallPayModel extends BaseModel {
    @SerializedName("data")
    public ChargeUserData data;

    public class ChargeUserData {
    }
}
