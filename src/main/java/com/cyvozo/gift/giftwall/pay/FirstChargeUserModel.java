/*
 * Gson maps the response's data object onto the nested class, whose is_first int PayChargeManager
 * reads, treating only 1 as a first charge.
 */
package com.cyvozo.gift.giftwall.pay;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class FirstChargeUserModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    public FirstChargeData data;

    public class FirstChargeData {
        @SerializedName("is_first")
        public int isFirst;
    }
}
