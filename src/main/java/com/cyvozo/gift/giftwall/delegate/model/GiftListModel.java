/*
 * Gson-mapped gift list returned by every list call in GiftNetApi and by
 * GiftWallManager.fetchGiftList, holding the gifts and a dft_select int; toString prints both
 * fields.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class GiftListModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    @SerializedName("gifts")
    public ArrayList<GiftModel> gifts;

    @SerializedName("dft_select")
    public int dft_select;

    @Override
    public String toString() {
        return "GiftListModel{" +
                "gifts=" + gifts +
                ", dft_select=" + dft_select +
                '}';
    }
}
