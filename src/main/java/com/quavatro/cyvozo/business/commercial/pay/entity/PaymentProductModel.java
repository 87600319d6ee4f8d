package com.quavatro.cyvozo.business.commercial.pay.entity;

/**
 * The product of a created order: its charge id and the diamonds it brings.
 */
public class PaymentProductModel {
    public int id;
    public int num;
    public int pay_money;

    @Override
    public String toString() {
        return "PaymentProductModel [id=" + id + ", num=" + num + ", pay_money=" + pay_money + "]";
    }
}
