/*
 * Shows hall cards by mapping each HomeRecCard to a holder type. Cards with record-live info use
 * type 8, other cards use their cover style, and anything else falls to an unsupported-card
 * holder. Binding fetches the card for the position and hands it, possibly null, to the holder,
 * which is expected to check it. Creating the adapter resets the channel holder's instance count.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecActiveHolder;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecBannerHolder;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecChannelHolder;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecMultiHolder;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecNonSupportHolder;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecOneHolder;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecRecordHolder;
import com.quavatro.cyvozo.business.main.recommend.adapter.holder.RecTextHolder;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;

import java.util.List;

/**
 * Hall卡片适配器
 */

public class HomeHallCardAdapter extends BaseRecyclerAdapter {

    protected String from;
    protected String tabKey;
    protected Activity activity;

    public HomeHallCardAdapter(Activity context, String from, String tabKey) {
        super(context);
        this.from = from;
        this.tabKey = tabKey;
        this.activity = context;
        // Each new adapter resets RecChannelHolder's instance count before any channel holders are
        // made for it.
        RecChannelHolder.resetInstanceCount();
    }

    /**
     * Styles 1 and 2 share RecOneHolder, and the banner and text holders take fewer arguments.
     * Type -1 and any unlisted style, such as 9, get RecNonSupportHolder.
     */
    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;
        switch (viewType) {
            case 1:
            case 2:
                holder = RecOneHolder.create(inflater, parent, activity, from, tabKey);
                break;
            case 3:
                holder = RecMultiHolder.create(inflater, parent, activity, from, tabKey);
                break;
            case 4:
                holder = RecChannelHolder.create(inflater, parent, activity, from, tabKey);
                break;
            case 5:
                holder = RecActiveHolder.create(inflater, parent, activity, from, tabKey);
                break;
            case 6:
                holder = RecBannerHolder.create(inflater, parent, tabKey);
                break;
            case 7:
                holder = RecTextHolder.create(inflater, parent);
                break;
            case 8:
                holder = RecRecordHolder.create(inflater, parent, activity, from, tabKey);
                break;
            case -1:
            default:
                holder = RecNonSupportHolder.create(inflater, parent, activity, from, tabKey);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Record info wins over cover style; a null card, or a card with neither field, gives -1.
        int type = -1;
        HomeRecCard item = getCard(position);
        if (item != null) {
            if (item.recordLiveInfo != null) {
                type = 8;
            } else if (item.cover != null) {
                type = item.cover.style;
            }
        }
        return type;
    }

    public HomeRecCard getCard(int position) {
        List<HomeRecCard> list = getItems();
        // Returns null for a null or empty list or for a position at or past its end; negative
        // positions are not checked.
        if (!CollectionUtils.isEmpty(list) && position < list.size()) {
            return list.get(position);
        } else {
            return null;
        }
    }

    /**
     * Narrows the base return type to HomeRecCard, with the same bounds handling as getCard.
     */
    @Override
    public HomeRecCard getItem(int position) {
        return getCard(position);
    }


    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        HomeRecCard item = getCard(position);
        // 规定好，holder 需要自己检查item 是否为空
        holder.bindData(item, position);
    }

    @Override
    public int getItemCount() {
        // A null item list counts as zero rows.
        List<HomeRecCard> list = getItems();
        return list == null ? 0 : list.size();
    }
}
