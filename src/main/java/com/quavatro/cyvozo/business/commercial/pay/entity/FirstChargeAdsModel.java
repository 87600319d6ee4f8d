package com.quavatro.cyvozo.business.commercial.pay.entity;

/**
 * The first-charge banner: its picture and the link it opens.
 */
public class FirstChargeAdsModel {
    public String image;
    public String link;
}
