package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * An order created for WeChat pay: the fields of the WeChat PayReq and the order id.
 */
public class WxPaymentCreateModel extends BaseModel {
    public String order;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
    /** Whether this order is the user's first charge (the gift package shows its first-charge gift). */
    public boolean is_first_charge;
}
