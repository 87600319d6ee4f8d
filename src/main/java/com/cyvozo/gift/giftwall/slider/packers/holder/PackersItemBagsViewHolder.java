/*
 * Shows a bag item that carries a gift using the same layout and binding as a plain bag item. The
 * picture and name come from the gift when there is one; without a gift they fall back to the
 * item's own fields.
 */
package com.cyvozo.gift.giftwall.slider.packers.holder;

import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;

/**
 * A gift held in the bag: the gift's picture and name, and how many are left.
 */
public class PackersItemBagsViewHolder extends PackersItemNormalViewHolder {
    /**
     * The same layout as a plain bag item, so only the picture and name sources differ.
     */
    public static final int layoutId = PackersItemNormalViewHolder.layoutId;

    public PackersItemBagsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected String imageOf(PackersModel model) {
        GiftModel gift = model.getGiftModel();
        // With no gift model, the item's small or full picture is used, as for a plain item.
        return gift != null ? gift.icon : super.imageOf(model);
    }

    @Override
    protected String nameOf(PackersModel model) {
        GiftModel gift = model.getGiftModel();
        return gift != null ? gift.name : super.nameOf(model);
    }
}
