/*
 * Tells DiffUtil how two lists of gift holder models differ, so GiftWallPageView updates only the
 * changed cells. Identity is the gift id. Content equality checks the name, bag item, level info
 * and selection flag in turn, and the first mismatch marks the item as changed. Null lists count
 * as empty.
 */
package com.cyvozo.gift.giftwall.slider.page;

import android.support.v7.util.DiffUtil;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.log.Logger;

import java.util.List;

public class GiftWallPageDiffCallBack extends DiffUtil.Callback {
    private final String tag = this.getClass().getSimpleName();

    private List<RecyclerItemModel> oldList;
    private List<RecyclerItemModel> newList;

    public GiftWallPageDiffCallBack(List<RecyclerItemModel> oldList, List<RecyclerItemModel> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    /**
     * Matching ids let DiffUtil keep the cell and then ask areContentsTheSame whether it needs a
     * rebind.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        GiftModel oldModel = (GiftModel) oldList.get(oldItemPosition).getData();
        GiftModel newModel = (GiftModel) newList.get(newItemPosition).getData();

        Logger.debug("" + Boolean.toString(oldModel.id == newModel.id));
        return oldModel.id == newModel.id;
    }

    /**
     * DiffUtil only calls this for pairs that areItemsTheSame matched. A null model on either side
     * forces a rebind.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        GiftModel oldModel = (GiftModel) oldList.get(oldItemPosition).getData();
        GiftModel newModel = (GiftModel) newList.get(newItemPosition).getData();

        if (oldModel == null || newModel == null) {
            Logger.debug("");
            return false;
        }

        Logger.debug("" + oldItemPosition + "" + newItemPosition);
        Logger.debug("" + oldModel.name + "" + newModel.name);
        if (oldModel.id != newModel.id) {
            Logger.debug("");
            return false;
        } else if ((oldModel.name != null && newModel.name != null) && (!oldModel.name.equals(newModel.name))) {
            Logger.debug("");
            return false;
        } else if (oldModel.bag_item != newModel.bag_item) {
            Logger.debug("");
            return false;
        } else if (oldModel.bag_item != null && newModel.bag_item != null &&
                oldModel.bag_item.num != newModel.bag_item.num) {
            Logger.debug("");
            return false;
        } else if (oldModel.level_info != newModel.level_info) {
            Logger.debug("");
            return false;
        } else if (oldModel.level_info != null && newModel.level_info != null
                && oldModel.level_info.giftLevel != newModel.level_info.giftLevel) {
            Logger.debug("");
            return false;
        } else if (oldModel.level_info != null && newModel.level_info != null
                && oldModel.level_info.fullLevelExp != newModel.level_info.fullLevelExp) {
            Logger.debug("");
            return false;
        } else if (oldModel.isSelected != newModel.isSelected) {
            Logger.debug("");
            return false;
        }
        Logger.debug("");
        return true;
    }
}
