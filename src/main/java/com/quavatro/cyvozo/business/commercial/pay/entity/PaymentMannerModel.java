package com.quavatro.cyvozo.business.commercial.pay.entity;

/**
 * The pay manner of a created order ("weixin", "alipay"...).
 */
public class PaymentMannerModel {
    public String name;

    @Override
    public String toString() {
        return "PaymentMannerModel [name=" + name + "]";
    }
}
