package com.cyvozo.gift.giftwall.slider.page.holder.item;

import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.GiftDynamic;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

/**
 * A gift that changes its picture with its level: the cell shows the picture of the gift's
 * current level, else its plain icon.
 */
public class ItemDynamicViewHolder extends ItemUserLeverViewHolder {
    public static final int LAYOUT_ID = ItemUserLeverViewHolder.LAYOUT_ID;

    public ItemDynamicViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected String imageOf(GiftModel model) {
        if (model.giftDynamics != null && model.level_info != null) {
            for (GiftDynamic dynamic : model.giftDynamics) {
                if (dynamic != null && dynamic.level == model.level_info.giftLevel) {
                    return dynamic.image;
                }
            }
        }
        return super.imageOf(model);
    }
}
