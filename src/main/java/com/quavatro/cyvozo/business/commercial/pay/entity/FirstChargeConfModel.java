/*
 * Plain holder pairing an image string with a link string.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

public class FirstChargeConfModel {
    public String  image;
    public String  link;
}
