package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One charge item: num diamonds for pay_money (in cents); worthWhile 1 marks the best value.
 */
public class PaymentInfo implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("num")
    public int num;
    @SerializedName("pay_money")
    public int pay_money;
    @SerializedName("desc")
    public String desc;
    @SerializedName("worth_while")
    public int worthWhile;
}
