/*
 * Order-creation response with order, price, product and manner details, plus prepayid, data and a
 * first-charge flag.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.File;

/**
 * 充值信息
 */
public class PaymentCreateModel extends BaseModel {

    public String order;
    public int price;
    public PaymentProductModel product;
    public PaymentMannerModel manner;

    public String prepayid;
    public String data;
    public boolean is_first_charge; //是否首充

    /**
     * Lists only order, price, product and manner, with File.separator between entries and a
     * VipPaymentCreateModel prefix.
     */
    @Override
    public String toString() {
        return "VipPaymentCreateModel [order=" + order + File.separator + ", price=" + price + File.separator + ", product="
                + product + File.separator + ", manner=" + manner + "]";
    }

}
