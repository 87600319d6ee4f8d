package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A gift's free bag item: how many of it the user holds.
 */
public class GiftFreePkg implements Serializable {
    @SerializedName("num")
    public int num;
    /** The item's kind: 1 a free gift of the package. */
    @SerializedName("tp")
    public int tp;
}
