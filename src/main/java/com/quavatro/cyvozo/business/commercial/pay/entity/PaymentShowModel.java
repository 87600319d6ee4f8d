/*
 * Plain holder of a type string and a content string.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

public class PaymentShowModel {
    public String type;
    public String content;
}
