/*
 * Builds and binds the gift wall cells. createItemViewHolder turns each view type assigned by
 * GiftHolderModels into the matching holder. bindItem sizes each cell from the GiftWallConfig
 * units before handing it to the base adapter's binding. onBindViewHolder routes binding through
 * bindItem so that sizing runs first. GiftWallPageView supplies the items through setItems.
 */
package com.cyvozo.gift.giftwall.slider.page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.config.GiftWallConfig;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.slider.page.holder.item.ItemBagsViewHolder;
import com.cyvozo.gift.giftwall.slider.page.holder.item.ItemDynamicViewHolder;
import com.cyvozo.gift.giftwall.slider.page.holder.item.ItemH5BannerViewHolder;
import com.cyvozo.gift.giftwall.slider.page.holder.item.ItemNormalViewHolder;
import com.cyvozo.gift.giftwall.slider.page.holder.item.ItemRedPkgViewHolder;
import com.cyvozo.gift.giftwall.slider.page.holder.item.ItemUserLeverViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

public class GiftWallItemAdapter extends InkeBaseRecyclerAdapter {
    /**
     * Supplies unitWidth and unitHeight, the size of one grid unit that each gift's width and
     * height rates multiply.
     */
    private GiftWallConfig config;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 设置大小
        this.bindItem((BaseRecycleViewHolder) holder, position);
    }

    public GiftWallItemAdapter(Context context, GiftWallConfig config) {
        super(context);
        this.context = context;
        this.config = config;
    }

    /**
     * Codes 1 to 6 match the values toHolderModel assigns, and any other code returns null.
     */
    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        switch (viewType) {
            case 1: {
                holder = new ItemNormalViewHolder(
                        inflater.inflate(ItemNormalViewHolder.LAYOUT_ID, parent, false));
                break;
            }
            case 2: {
                holder = new ItemDynamicViewHolder(
                        inflater.inflate(ItemDynamicViewHolder.LAYOUT_ID, parent, false));
                break;
            }
            case 3: {
                holder = new ItemBagsViewHolder(
                        inflater.inflate(ItemBagsViewHolder.LAYOUT_ID, parent, false));
                break;
            }
            case 4: {
                holder = new ItemUserLeverViewHolder(
                        inflater.inflate(ItemUserLeverViewHolder.LAYOUT_ID, parent, false));
                break;
            }
            case 5: {
                holder = new ItemRedPkgViewHolder(
                        inflater.inflate(ItemRedPkgViewHolder.LAYOUT_ID, parent, false));
                break;
            }
            case 6: {
                holder = new ItemH5BannerViewHolder(
                        inflater.inflate(ItemH5BannerViewHolder.LAYOUT_ID, parent, false));
                break;
            }
        }
        return holder;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        RecyclerItemModel inKeHolderModel = this.getItem(
                position);
        // With no item or no data, nothing is bound, not even the base binding, so the view keeps
        // its previous content and size.
        if (inKeHolderModel == null) {
            return;
        }
        GiftModel giftModel = (GiftModel) inKeHolderModel.getData();

        if (giftModel == null) {
            return;
        }

        // 设置大小
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = (int) (config.unitHeight * giftModel.heightRate);
        layoutParams.width = (int) (config.unitWidth * giftModel.widthRate);
        holder.itemView.setLayoutParams(layoutParams);

        // The base binding runs after sizing, so holders bind against the final layout params.
        super.bindItem(holder, position);
    }
}
