/*
 * Gson-mapped display data for a gift, an h5_url string and a description, with a shallow
 * field-by-field clone.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

public class GiftDisplay implements Cloneable {

    @SerializedName("h5_url")
    public String h5Url;
    @SerializedName("desc")
    public String desc;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
