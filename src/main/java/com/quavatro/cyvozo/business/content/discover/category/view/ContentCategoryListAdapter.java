/*
 * Feeds the category grid from two lists in one position space. Positions below the ticker count
 * are banners, and the next items.size() positions are live rooms. Banners are added one at a time
 * with an insert notification. setItems replaces the live list and leaves change notification to
 * the caller.
 */
package com.quavatro.cyvozo.business.content.discover.category.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;
import com.quavatro.cyvozo.business.tab.view.adapter.BaseTabRecyclerAdapter;
import com.quavatro.cyvozo.business.tab.view.holder.BannerHolder;

import java.util.ArrayList;
import java.util.List;

class ContentCategoryListAdapter extends BaseTabRecyclerAdapter {

    private final int bannerViewType = 0;
    final int liveViewType = 1;
    private ArrayList<LiveTabTickerListModel> tickers = new ArrayList<>();
    private ArrayList<HallItemModel> items = new ArrayList<>();
    private String categoryKey;

    ContentCategoryListAdapter(Context context, String categoryKey) {
        super(context);
        this.categoryKey = categoryKey;
    }

    void addTicker(LiveTabTickerListModel data) {
        int startIndex = tickers.size();
        tickers.add(data);
        // The new ticker's list index equals its adapter position, because banners come first.
        notifyItemRangeInserted(startIndex, 1);
    }

    public void setItems(List<HallItemModel> data) {
        // Copies the item references, so later changes to an item's live field show up here too.
        items.clear();
        items.addAll(data);
    }

    @Override
    public BaseRecycleViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (bannerViewType == viewType) {
            return BannerHolder.create(inflater, parent);
        } else if (liveViewType == viewType) {
            return ContentCategoryListHolder.create(inflater, parent ,categoryKey);
        }
        // There is no holder for type -1, which getItemViewType gives positions beyond both lists.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((BaseRecycleViewHolder) holder, position);
    }

    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        if (position < tickers.size()) {
            holder.bindData(tickers.get(position), position);
        } else if (position < tickers.size() + items.size()) {
            // Subtracts the ticker count to index the live list. Example: with one ticker,
            // position 1 binds items[0].
            holder.bindData(items.get(position - tickers.size()), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < tickers.size() ? bannerViewType : position < tickers.size() + items.size() ? liveViewType :
                -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        count += tickers.size();
        count += items.size();
        return count;
    }

    int getTickerCount() {
        return tickers.size();
    }
}
