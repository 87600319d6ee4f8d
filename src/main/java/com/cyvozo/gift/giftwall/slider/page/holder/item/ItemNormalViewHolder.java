package com.cyvozo.gift.giftwall.slider.page.holder.item;

import android.view.View;

/**
 * A plain gift: picture, name, price and label.
 */
public class ItemNormalViewHolder extends ItemUserLeverViewHolder {
    public static final int LAYOUT_ID = ItemUserLeverViewHolder.LAYOUT_ID;

    public ItemNormalViewHolder(View itemView) {
        super(itemView);
    }
}
