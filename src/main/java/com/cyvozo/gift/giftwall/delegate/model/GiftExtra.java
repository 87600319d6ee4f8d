/*
 * Gson-mapped gift extra that carries the "desc" text. Its shallow clone is what GiftModel.clone
 * uses for its copy.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;

public class GiftExtra implements Cloneable {

    @SerializedName("desc")
    public String description;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
