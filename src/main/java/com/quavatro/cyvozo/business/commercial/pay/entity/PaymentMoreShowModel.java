package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One more way to pay shown under the charge list: an app opened by router_url (package_name)
 * or else the web page web_url. drawable_icon is a local icon when img_url is empty.
 */
public class PaymentMoreShowModel {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("img_url")
    public String img_url;
    @SerializedName("package_name")
    public String package_name;
    @SerializedName("router_url")
    public String router_url;
    @SerializedName("web_url")
    public String web_url;
    public int drawable_icon;
}
