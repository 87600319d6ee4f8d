package com.cyvozo.gift.giftwall.slider.page.holder.item;

import android.view.View;

/**
 * A red packet on the wall (gift type 4): sending it posts its extra event instead of a gift.
 */
public class ItemRedPkgViewHolder extends ItemUserLeverViewHolder {
    public static final int LAYOUT_ID = ItemUserLeverViewHolder.LAYOUT_ID;

    public ItemRedPkgViewHolder(View itemView) {
        super(itemView);
    }
}
