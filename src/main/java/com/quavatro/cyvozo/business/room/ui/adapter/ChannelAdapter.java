/*
 * Supplies a RecyclerView with one row per HallItemModel. setItems replaces the list, and
 * getItemCount and getItemViewType report its size and a single channel row type. buildViewHolder
 * creates each ChannelHolder with the channel settings passed to the constructor, and binding
 * hands each row's item to that holder's onBind. The constructor's values are kept for the
 * adapter's lifetime and shared by every holder it builds.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.ui.view.ChannelHolder;
import com.quavatro.cyvozo.business.tab.view.adapter.BaseTabRecyclerAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseTabRecyclerAdapter {
    private static final String TAG = ChannelAdapter.class.getSimpleName();
    private final int defaultViewType = 0;
    /**
     * View type reported for every row that has an item; buildViewHolder only builds holders for
     * this type.
     */
    public final int channelViewType = 1;

    private ArrayList<LiveModel> liveModels = new ArrayList<>();
    private ArrayList<HallItemModel> hallItems = new ArrayList<HallItemModel>();

    private String discoveryKey;
    private String categoryKey;
    private String categoryPos;
    private String channelBg;
    private String channelBgColor;
    private ArrayList<String> gradientColors;
    private String channelIcon;
    private String channelName;
    private String channelTabKey;
    private String from;

    /**
     * The cast relies on every holder coming from buildViewHolder, which only returns
     * BaseRecycleViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        this.bindItem((BaseRecycleViewHolder) viewHolder, i);
    }

    public ChannelAdapter(Context context,
                          String discoveryKey,
                          String categoryKey,
                          String categoryPos,
                          String channelBg,
                          String channelBgColor,
                          ArrayList<String> gradientColors,
                          String channelIcon,
                          String channelName,
                          String channelTabKey, String from) {
        super(context);

        this.discoveryKey = discoveryKey;
        this.categoryKey = categoryKey;
        this.categoryPos = categoryPos;
        this.channelBg = channelBg;
        this.channelBgColor = channelBgColor;
        this.gradientColors = gradientColors;
        this.channelIcon = channelIcon;
        this.channelName = channelName;
        this.channelTabKey = channelTabKey;
        this.from = from;
    }

    /**
     * Clears the old rows, then copies the given items into the adapter's own list, so later edits
     * to the caller's list do not change the rows. No refresh is triggered here. A null list
     * throws after the old items are already cleared.
     */
    public void setItems(List<HallItemModel> items) {
        hallItems.clear();
        hallItems.addAll(items);
    }

    @Override
    public BaseRecycleViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Any other type gets null, which getItemViewType avoids for positions below getItemCount.
        if (viewType == channelViewType) {
            return ChannelHolder.create(inflater, parent, discoveryKey,
                    categoryKey, categoryPos, channelBg, channelBgColor, gradientColors,
                    channelIcon, channelName, channelTabKey, from);
        }
        return null;
    }

    // Binds the hall item at the given position to the holder
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        holder.onBind(hallItems.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions from getItemCount are below the size, so each row gets channelViewType. For
        // example, with 3 items, positions 0 to 2 all map to 1.
        if (position < hallItems.size()) {
            return channelViewType;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return hallItems.size();
    }

}
