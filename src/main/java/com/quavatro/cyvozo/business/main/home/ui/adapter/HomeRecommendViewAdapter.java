/*
 * Recommendation list adapter that gives every row a HomeRecommendViewItemHolder and binds it to
 * the matching entry of getItems, through bindViewHolder for each framework bind call.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeRecommendViewItemHolder;

/**
 * 推荐列表adapter
 */
public class HomeRecommendViewAdapter extends BaseRecyclerAdapter {

    private static final String TAG = HomeRecommendViewAdapter.class.getSimpleName();

    protected Context context;
    private String from;
    private String tabKey;

    public HomeRecommendViewAdapter(Context context, String from, String tab_key) {
        super(context);
        this.context = context;
        this.from = from;
        this.tabKey = tab_key;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return HomeRecommendViewItemHolder.create(inflater, parent);
    }

    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        // Null holders and positions outside 0 to getItemCount() minus one are ignored, e.g.
        // position 5 with five items binds nothing.
        if (holder == null || position < 0 || position >= getItemCount()) return;
        holder.bindData(getItems().get(position), position);
    }

    public int getViewType(int position) {
        return 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Casts the framework holder to BaseRecycleViewHolder, so every holder this adapter
        // receives must be one.
        bindViewHolder((BaseRecycleViewHolder) holder, i);
    }
}
