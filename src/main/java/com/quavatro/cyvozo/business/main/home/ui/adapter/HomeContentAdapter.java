/*
 * Home content list adapter that builds a holder for each content view type;
 * HomeHeadAndFootBaseAdapter handles header and footer rows before this class is asked.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeDefaultHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeFeedHeadHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeFeedHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomePastViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeRecentItemHolder;

/**
 * 首页内容列表adapter
 */
public class HomeContentAdapter extends HomeHeadAndFootBaseAdapter {

    public HomeContentAdapter(Activity context, String mFrom, String tab_key) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;

        // Type 4 is the type HomeContentModel gives its rows, types 3, 2 and 1 have their own
        // holders, and any other type falls back to HomeDefaultHolder.
        switch (viewType) {
            case 4:
                holder = HomeRecentItemHolder.create(inflater, parent);
                break;
            case 3:
                holder = HomeFeedHeadHolder.create(inflater, parent);
                break;
            case 2:
                holder = HomeFeedHolder.create(inflater, parent);
                break;
            case 1:
                holder = HomePastViewHolder.create(inflater, parent);
                break;

            default:
                holder = HomeDefaultHolder.create(inflater, parent);
                break;
        }
        return holder;
    }

    /**
     * Same value as getHeaderCount, the number of registered header views.
     */
    public int getHeaderViewCount() {
        return getHeaderCount();
    }

    public int getViewType(int position) {
        // Gives 1 for every position.
        return 1;
    }
}
