/*
 * Feeds one RecyclerView with three sections in a fixed order: banner rows from tickerList, then
 * preview rows from previewList, then live rows from tabItems. getItemViewType picks the section
 * by comparing a position with the running sizes, buildViewHolder creates the matching holder, and
 * bindItem subtracts the sizes of earlier sections to get the index within a list. The add and set
 * methods compute notification positions the same way.
 */
package com.quavatro.cyvozo.business.tab.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;
import com.quavatro.cyvozo.business.tab.entity.TabItemModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.view.holder.LivePreviewHolder;
import com.quavatro.cyvozo.business.tab.view.holder.BannerHolder;
import com.quavatro.cyvozo.business.tab.view.holder.LiveHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab列表适配器：顶部banner、直播预览、直播条目
 */
public class TabRecyclerAdapter extends BaseTabRecyclerAdapter {
    /**
     * View type codes returned by getItemViewType and matched in buildViewHolder.
     */
    private final int bannerType = 0;
    private final int liveType = 1;
    private final int previewType = 2;
    private ArrayList<LiveTabTickerListModel> tickerList = new ArrayList<>();              //tab顶部banner
    private List<TabItemModel> tabItems = new ArrayList<>();
    private ArrayList<LivePreviewListModel> previewList = new ArrayList<>();
    private String tabKey;

    public TabRecyclerAdapter(Context context, String key) {
        super(context);
        tabKey = key;
    }


    /**
     * banner加载
     *
     * @param tickerList
     */
    public void addTicker(LiveTabTickerListModel tickerList) {
        int oldSize = this.tickerList.size();
        this.tickerList.add(tickerList);
        // The new banner goes at the end of the banner section, which is position oldSize in the
        // whole list.
        notifyItemRangeInserted(oldSize, 1);
    }

    /**
     * 预览加载
     *
     * @param previewListModel
     */
    public void addPreview(LivePreviewListModel previewListModel) {
        int oldSize = this.previewList.size();
        this.previewList.add(previewListModel);
        // Previews sit after the banners, so with 1 banner and 0 previews the new row is inserted
        // at 0 + 1 = 1.
        notifyItemRangeInserted(oldSize + tickerList.size(), 1);
    }

    /**
     * 设置预览直播
     *
     * @param previews
     */
    public void setPreview(LivePreviewListModel previews) {
        int oldSize = this.previewList.size();
        this.previewList.clear();
        this.previewList.add(previews);
        // A single old preview is redrawn in place; otherwise the old preview rows are removed and
        // one row is inserted where the section starts, so oldSize 0 removes nothing and inserts
        // at tickerList.size().
        if (oldSize == 1) {
            notifyItemChanged(tickerList.size());
        } else {
            notifyItemRangeRemoved(tickerList.size(), oldSize);
            notifyItemRangeInserted(tickerList.size(), 1);
        }
    }

    /**
     * 设置Tab Items数据。
     *
     * @param tabItems
     */
    public void setTabItems(List<TabItemModel> tabItems) {
        // Keeps the given list itself and sends no change notification; getItemCount calls size()
        // on it, so a null list fails there.
        this.tabItems = tabItems;
    }

    @Override
    public BaseRecycleViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the three codes yields null; LivePreviewHolder.create is not given
        // the parent.
        return viewType == bannerType ? BannerHolder.create(inflater, parent) : (previewType == viewType ? LivePreviewHolder.create(inflater, tabKey) : (liveType == viewType ? LiveHolder.create(inflater, parent, tabKey) : null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseRecycleViewHolder) viewHolder, i);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == bannerType) {
            holder.bindData(tickerList.get(position), position);
        } else if (type == previewType) {
            holder.bindData(previewList.get(position - tickerList.size()), position);
        } else {
            // Example: with 1 banner, 1 preview and 5 items, positions 2 to 6 map to tabItems
            // indexes 0 to 4.
            holder.bindData(tabItems.get((position - previewList.size() - tickerList.size())), position);
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (position < tickerList.size()) return bannerType;
        else if (position >= tickerList.size() && position < tickerList.size() + previewList.size())
            return previewType;
        else return liveType;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        count += tickerList.size();
        count += previewList.size();
        count += tabItems.size();
        return count;
    }

    /**
     * Number of banner rows, which is also the position where the preview section starts.
     */
    public int getTickerCount() {
        return tickerList == null ? 0 : tickerList.size();
    }
}
