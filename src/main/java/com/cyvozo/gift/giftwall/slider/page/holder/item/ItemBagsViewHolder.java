/*
 * Shows a gift cell that also displays how many of the gift the user holds in the bag.
 */
package com.cyvozo.gift.giftwall.slider.page.holder.item;

import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

/**
 * A gift the user holds free in the bag: the cell also shows how many are left.
 */
public class ItemBagsViewHolder extends ItemUserLeverViewHolder {
    /**
     * Shares its parent's layout, which carries the bag count text.
     */
    public static final int LAYOUT_ID = ItemUserLeverViewHolder.LAYOUT_ID;

    public ItemBagsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        // Stops after the common binding when there is no data or no count view.
        if (data == null || giftBagNumText == null) {
            return;
        }
        GiftModel model = (GiftModel) data;
        // A bag item with num 5 shows "5"; a missing bag item, or num 0 or less, hides the count.
        if (model.bag_item != null && model.bag_item.num > 0) {
            giftBagNumText.setText(String.valueOf(model.bag_item.num));
            giftBagNumText.setVisibility(View.VISIBLE);
        } else {
            giftBagNumText.setVisibility(View.GONE);
        }
    }
}
