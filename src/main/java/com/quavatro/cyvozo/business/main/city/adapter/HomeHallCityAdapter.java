/*
 * Extends the home hall card adapter for the city tab, building a filter header holder for view
 * type 1000 and leaving every other view type to the parent adapter.
 */
package com.quavatro.cyvozo.business.main.city.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.city.adapter.holder.CityFilterHolder;
import com.quavatro.cyvozo.business.main.ui.adapter.HomeHallCardAdapter;

/**
 * 首页-城市 Adapter
 */
public class HomeHallCityAdapter extends HomeHallCardAdapter {

    private String tabTitle;
    private CityFilterHolder filterHolder;
    public HomeHallCityAdapter(Activity context, String mFrom, String tab_key, String tabTitle) {
        super(context,mFrom, tab_key);
        this.tabTitle = tabTitle;
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        // 1000: city filter header card
        if (viewType == 1000) {
            // Keeps a reference to the most recently created filter holder so it stays reachable
            // after creation.
            filterHolder = CityFilterHolder.create(inflater, parent);
            holder = filterHolder;
        } else {
            holder = super.createItemViewHolder(parent, viewType);
        }
        return holder;
    }

}
