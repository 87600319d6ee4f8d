package com.cyvozo.gift.giftwall.delegate.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * The user's gift bag: each item is a gift and how many of it the bag holds.
 */
public class PackersListModel extends BaseModel {
    @SerializedName("item_list")
    public List<ItemListBean> item_list;

    public static class ItemListBean {
        @SerializedName("gift")
        public GiftModel gift;
        @SerializedName("count")
        public int count;
    }
}
