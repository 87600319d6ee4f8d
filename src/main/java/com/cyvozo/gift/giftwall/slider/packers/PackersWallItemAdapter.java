/*
 * Adapter for one page of packers items. Items whose PackersModel carries a GiftModel get the bag
 * holder (view type 1), and the others get the normal holder (type 2). Before each bind, the cell
 * is resized to the configured page size scaled by that model's width and height rates.
 */
package com.cyvozo.gift.giftwall.slider.packers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.config.GiftWallConfig;
import com.cyvozo.gift.giftwall.delegate.model.PackersModel;
import com.cyvozo.gift.giftwall.slider.packers.holder.PackersItemBagsViewHolder;
import com.cyvozo.gift.giftwall.slider.packers.holder.PackersItemNormalViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;

/**
 * 背包普通礼物Adapter
 */
public class PackersWallItemAdapter extends BaseRecyclerAdapter {

    /**
     * Supplies the pixel width and height that bindItem scales for each cell.
     */
    private GiftWallConfig config;

    public PackersWallItemAdapter(Context context, GiftWallConfig config) {
        super(context);
        this.config = config;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder itemViewHolder = null;
        // View types come from getItemViewType. Any value other than 1 falls back to the normal
        // holder.
        switch (viewType) {
            case 1:
                //背包礼物
                itemViewHolder = new PackersItemBagsViewHolder(inflater.inflate(PackersItemBagsViewHolder.layoutId, parent, false));
                break;
            case 2:
                //普通礼物
                itemViewHolder = new PackersItemNormalViewHolder(inflater.inflate(PackersItemNormalViewHolder.layoutId, parent, false));
                break;
            default:
                //普通礼物
                itemViewHolder = new PackersItemNormalViewHolder(inflater.inflate(PackersItemNormalViewHolder.layoutId, parent, false));
        }
        return itemViewHolder;
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so with stable ids on, an item that moves takes the id of
        // its new slot.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        int layoutType;
        // With an empty list or a null entry at this position, the base class's view type is used.
        if (!CollectionUtils.isEmpty(getItems()) && getItems().get(position) != null) {
            PackersModel packersModel = (PackersModel) getItems().get(position);
            if (packersModel.getGiftModel() != null) {
                layoutType = 1;
            } else {
                layoutType = 2;
            }
        } else {
            layoutType = super.getItemViewType(position);
        }
        return layoutType;

    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {

        PackersModel packersModel = (PackersModel) getItems().get(position);
        ViewGroup.LayoutParams giftItemLayoutParams = holder.itemView.getLayoutParams();
        // The cell size is the config size times the model's rates, truncated by the cast. For
        // example, a height of 300 px with rate 0.5 gives 150 px.
        giftItemLayoutParams.height = (int) (config.height * packersModel.getHeightRate());
        giftItemLayoutParams.width = (int) (config.width * packersModel.getWidthRate());
        holder.itemView.setLayoutParams(giftItemLayoutParams);

        // The holder receives the same model read above, as the item for this position.
        holder.bind(getItems() == null || getItems().size() == 0 ? null : (PackersModel) getItems().get(position), position);

    }
}
