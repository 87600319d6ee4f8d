/*
 * Recycler adapter that shows hall items as channel cards, building every holder from the channel
 * settings given to the constructor. setItems replaces the list, and getItemCount and
 * getItemViewType both read that same list. So every position within the count is bound as
 * viewTypeItem with the hall item at that index.
 */
package com.quavatro.cyvozo.business.audio.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.channel.view.AudioChannelHolder;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.tab.view.adapter.BaseTabRecyclerAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class AudioChannelAdapter extends BaseTabRecyclerAdapter {
    private static final String TAG = AudioChannelAdapter.class.getSimpleName();

    private final int viewTypeNone = 0;
    public final int viewTypeItem = 1;


    private ArrayList<LiveModel> liveModels = new ArrayList<>();


    private ArrayList<HallItemModel> hallItems = new ArrayList<>();

    public AudioChannelAdapter(Context context, String discoveryKey, String categoryKey, String categoryPos, String channel_bg,
                               String channelBgColor, ArrayList<String> gradientColor, String channel_icon, String channel_name, final String channel_tab_key) {
        super(context);
        this.discoveryKey = discoveryKey;
        this.categoryKey = categoryKey;
        this.categoryPos = categoryPos;
        this.channelBg = channel_bg;
        this.channelBgColor = channelBgColor;
        this.gradientColors = gradientColor;
        this.channelIcon = channel_icon;
        this.channelName = channel_name;
        this.channelTabKey = channel_tab_key;
    }


    /**
     * Copies the entries into the adapter's own list, so later changes to data do not show here. A
     * null list throws from addAll.
     */
    public void setItems(List<HallItemModel> data) {
        hallItems.clear();
        hallItems.addAll(data);
    }

    @Override
    public BaseRecycleViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Only viewTypeItem gets a holder; any other type returns null.
        if (viewTypeItem == viewType) {
            return AudioChannelHolder.create(inflater, parent, discoveryKey, categoryKey, categoryPos, channelBg, channelBgColor, gradientColors, channelIcon, channelName, channelTabKey);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because buildViewHolder only creates BaseRecycleViewHolder instances.
        bindItem((BaseRecycleViewHolder) holder, i);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        holder.bindData(hallItems.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list give -1, which buildViewHolder answers with null. Every position
        // below getItemCount maps to viewTypeItem.
        return position < (hallItems.size()) ? viewTypeItem : -1;
    }

    @Override
    public int getItemCount() {
        return hallItems.size();
    }

    /**
     * Channel settings stored by the constructor and passed unchanged to each holder created in
     * buildViewHolder.
     */
    private String discoveryKey;
    private String categoryKey;
    private String categoryPos;
    private String channelTabKey;
    private String channelName;
    private String channelIcon;
    private String channelBg;
    private ArrayList<String> gradientColors;
    private String channelBgColor;
}
