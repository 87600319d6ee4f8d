/*
 * Feeds the hot-live hall list, which mixes several row kinds chosen by each HallItemModel's type,
 * with an optional header view shown as an extra first row. When a header is set, toRealPosition
 * shifts every adapter position down by one before the list is read, and getItemCount adds one
 * row. createItemViewHolder maps view types to holders. The big-picture holder receives the
 * source, tab key and search settings given to the constructor. bindItem then gives each holder
 * either the model itself or, for category rows, the model's nested category data. Header and
 * location-filter rows receive no data.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.content.discover.tab.livecategory.holder.DiscoverCategoryHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.HallHotLiveBigPicViewHolder4RecyclerView;
import com.quavatro.cyvozo.business.main.ui.view.cell.HallHotLocationFilterViewHolder4RecyclerView;
import com.quavatro.cyvozo.business.main.ui.view.cell.HallHotTwoLiveViewHolder;
import com.quavatro.cyvozo.business.main.ui.view.cell.HallLiveSpecialViewHolder4RecyclerView;
import com.quavatro.cyvozo.business.main.ui.view.cell.RecommendTitleViewHolder;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;

import java.util.List;

public class HallHotRecyclerViewAdapter extends BaseRecyclerAdapter {
    private static final String TAG = HallHotRecyclerViewAdapter.class.getSimpleName();

    private String from = "";

    private int searchType;
    private String searchKeyword;
    private String tabKey;
    private View headerView;
    /**
     * Refers to the holder created most recently for view type 7; each new location-filter holder
     * replaces it.
     */
    private HallHotLocationFilterViewHolder4RecyclerView locationFilterHolder;
    protected Activity activity;

    public HallHotRecyclerViewAdapter(Activity context, String mFrom, String tab_key, int searchType, String searchKeyword) {
        super(context);
        from = mFrom;
        this.searchType = searchType;
        this.searchKeyword = searchKeyword;
        tabKey = tab_key;
        activity = context;
    }

    /**
     * The header occupies adapter position 0 and shifts every list item down by one, so positions
     * computed before this call point one row too high.
     */
    public void setHeaderView(View header) {
        headerView = header;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Does nothing when there is no header, so no removal is reported for a row that is not shown.
     */
    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;
        // Type 0 and any unlisted type both produce the big-picture holder; for example, an item
        // of type 5 falls through to the default case and uses that layout.
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.home_hot_live_item_bigpic, parent, false);
                holder = new HallHotLiveBigPicViewHolder4RecyclerView(activity, view, from, tabKey, searchType, searchKeyword);
                break;
            }
            case 1: {
                View view = inflater.inflate(R.layout.home_live_item_special, parent, false);
                holder = new HallLiveSpecialViewHolder4RecyclerView(view, from);
                break;
            }
            case 3: {
                // banner header
                holder = new BannerViewHolder(headerView);
                break;
            }
            case 7: {
                View view = inflater.inflate(R.layout.home_hot_live_item_location_filter, parent, false);
                HallHotLocationFilterViewHolder4RecyclerView ghostHolder = new HallHotLocationFilterViewHolder4RecyclerView(view);
                holder = ghostHolder;
                locationFilterHolder = ghostHolder;
                break;
            }
            case 8: {
                holder = DiscoverCategoryHolder.create(inflater, tabKey, "hot");
                break;
            }
            case 9:{
                View view = inflater.inflate(R.layout.recommend_title_layout_hot, parent, false);
                holder = new RecommendTitleViewHolder(view);
                break;
            }
            case 10: {
                View view = inflater.inflate(R.layout.home_hot_two_live_item, parent, false);
                // This holder gets fixed source strings instead of the constructor's from value.
                holder = new HallHotTwoLiveViewHolder(activity, view, "hot_new", "hot_new");
                break;
            }
            default: {
                View view = inflater.inflate(R.layout.home_hot_live_item_bigpic, parent, false);
                holder = new HallHotLiveBigPicViewHolder4RecyclerView(activity, view, from, tabKey, searchType, searchKeyword);
            }
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Position 0 counts as the header only while one is set; otherwise the item's own type
        // decides, and a missing item counts as type 0.
        if (headerView != null && position == 0) {
            type = 3;
        } else {
            HallItemModel item = getItemModel(position);
            type = item == null ? 0 : item.type;
        }
        return type;
    }

    public HallItemModel getItemModel(int position) {
        //if position is banner position, return null.
        HallItemModel m = null;
        // With a header, position 0 is the header row and yields null here.
        if ((headerView == null || position != 0)) {
            List<HallItemModel> list = getItems();
            int realPosition = toRealPosition(position);
            // Example: with a header and 3 items, position 4 gives realPosition 3, which fails the
            // size check and returns null. Position 1 gives realPosition 0 and returns the first
            // item.
            if (!CollectionUtils.isEmpty(list) && realPosition < list.size() && list.size() != 0
                    && realPosition >= 0) {
                m = list.get(realPosition);
            }
        }
            return m;
    }

    @Override
    public Object getItem(int position) {
        return getItemModel(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseRecycleViewHolder) holder, i);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        //banner and location filter rows are not bound with data
        if (getItemViewType(position) == 3 || getItemViewType(position) == 7)
            return;
        // getItemViewType is evaluated again for each check; all of them map the same position, so
        // they agree.
        List<HallItemModel> list = getItems();
        int realPosition = toRealPosition(position);
        // A category row binds the nested discoverCategoryModel instead of the item. If that model
        // is null the holder is not bound and keeps its earlier content. The list is non-null here
        // because type 8 can only come from an existing item.
        if (getItemViewType(position) == 8) {
            if (list.get(realPosition).discoverCategoryModel != null) {
                holder.bindData(list.get(realPosition).discoverCategoryModel, realPosition);
            }
        } else {
            // The holder receives the list index, not the adapter position; with a header, adapter
            // position 2 is bound as index 1.
            holder.bindData(list == null || list.size() == 0 ? null : list.get(realPosition), realPosition);
        }
    }

    /**
     * Example: with a header, adapter position 1 becomes list index 0; without one, positions pass
     * through unchanged.
     */
    public int toRealPosition(int position) {
        if (headerView != null) {
            position = position - 1;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        List<HallItemModel> list = getItems();
        int count = list == null ? 0 : list.size();
        // With a header and 5 items this returns 6; with a header and no items it returns 1, so
        // the header still shows.
        return headerView != null ? count + 1 : count;
    }

    /**
     * Binds nothing, because the header's content belongs to the view passed to setHeaderView.
     */
    private static class BannerViewHolder extends BaseRecycleViewHolder {
        public BannerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object o, int position) {
        }
    }
}
