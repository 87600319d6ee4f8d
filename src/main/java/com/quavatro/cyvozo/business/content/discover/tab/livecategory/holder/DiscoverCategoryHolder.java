/*
 * Recycler-view holder that wraps a TabLiveCategoryView: create builds the view from the
 * inflater's context and keeps the tab key, and bindData hands each category model, that tab key
 * and the row position to the view.
 */
package com.quavatro.cyvozo.business.content.discover.tab.livecategory.holder;

import android.view.LayoutInflater;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.content.discover.tab.livecategory.entity.DiscoverCategoryModel;
import com.quavatro.cyvozo.business.content.discover.tab.livecategory.view.TabLiveCategoryView;

/**
 * discover推荐横滑列表holder
 */

public class DiscoverCategoryHolder extends BaseRecycleViewHolder<DiscoverCategoryModel> {

    private TabLiveCategoryView categoryView;
    private String tabKey;

    /**
     * Private, so create is the only way to get a holder, which ties each holder to exactly one
     * TabLiveCategoryView.
     */
    private DiscoverCategoryHolder(TabLiveCategoryView itemView, String tab_key) {
        super(itemView);
        tabKey = tab_key;
        categoryView = itemView;
    }

    /**
     * enterType goes to the view constructor, which discards it and delegates to the two-argument
     * constructor.
     */
    public static DiscoverCategoryHolder create(LayoutInflater in, String tab_key, String enterType) {
        TabLiveCategoryView categoryView = new TabLiveCategoryView(enterType, in.getContext());
        return new DiscoverCategoryHolder(categoryView, tab_key);
    }


    @Override
    public void bindData(DiscoverCategoryModel data, int position) {
        categoryView.setTabCategoryCollection(data, tabKey, position);
    }
}
