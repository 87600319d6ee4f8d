/*
 * Converts gift models into RecyclerItemModel entries whose integer view type picks the holder
 * class that GiftWallItemAdapter creates for each gift. toHolderModels maps a whole list in order
 * through toHolderModel.
 */
package com.cyvozo.gift.giftwall.slider.page;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

import java.util.ArrayList;
import java.util.List;

public class GiftHolderModels {
    public static RecyclerItemModel toHolderModel(@NonNull GiftModel model) {
        if (model == null) {
            return null;
        }

        // The type is chosen in two passes. The first pass uses bag_item and then dyna, and the
        // second pass can override that choice.
        int type;

        if (model.bag_item != null) {
            type = 3;
        } else {
            switch (model.dyna) {
                case 1: {
                    type = 2;
                    break;
                }
                case 2: {
                    type = 4;
                    break;
                }
                default: {
                    type = 1;
                    break;
                }
            }
        }

        // These overrides win over the first pass, and model.type 4 is checked first. A bag item
        // with a non-empty h5_banner_url therefore becomes 6, and a type 4 model with a banner URL
        // becomes 5.
        if (model.type == 4) {
            type = 5;
        } else if (!TextUtils.isEmpty(model.h5_banner_url)) {
            type = 6;
        }

        return new RecyclerItemModel(type, model.clone());
    }

    public static ArrayList<RecyclerItemModel> toHolderModels(@NonNull List<GiftModel> list) {
        ArrayList<RecyclerItemModel> holderModels = new ArrayList<>();

        // A null entry adds a null holder model to the output, because toHolderModel returns null
        // for it.
        for (GiftModel giftModel : list) {
            holderModels.add(toHolderModel(giftModel));
        }

        return holderModels;
    }
}
