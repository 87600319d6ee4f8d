/*
 * Response model with tradeId, appid, merchant, signData, orderId and a first-charge flag.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class PaymentJdCreateModel extends BaseModel {
    public String tradeId;
    public String appid;
    public String merchant;
    public String signData;
    public String orderId;
    public boolean is_first_charge;

    /**
     * Prints every field except is_first_charge; orderId follows a semicolon rather than a comma.
     */
    @Override
    public String toString() {
        return "PaymentJdCreateModel [tradeId=" + tradeId + ", appid=" + appid + ", merchant=" + merchant + ", signData=" + signData
                + ";orderId:" + orderId + "]";
    }
}
