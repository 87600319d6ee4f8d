/*
 * Recommendation list adapter that gives every row a HomeRecommendViewHolder, whatever the view
 * type. It binds each holder to the item at the same position in getItems. The context, source and
 * tab key passed in are stored on the instance.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.ui.adapter.holder.HomeRecommendViewHolder;

/**
 * 推荐列表adapter
 */
public class HomePastViewHeadAdapter extends BaseRecyclerAdapter {

    private static final String TAG = HomePastViewHeadAdapter.class.getSimpleName();

    protected Context context;
    private String from;
    private String tabKey;

    public HomePastViewHeadAdapter(Context context, String from, String tab_key) {
        super(context);
        this.context = context;
        this.from = from;
        this.tabKey = tab_key;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return HomeRecommendViewHolder.create(inflater, parent);
    }

    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        // The position must lie within getItems(); only a null holder is skipped.
        if (holder != null) {
            holder.bindData(getItems().get(position), position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes when rows are inserted or removed before
        // it.
        return position;
    }

    public int getViewType(int position) {
        return 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Sends the framework's bind call through bindViewHolder.
        bindViewHolder((BaseRecycleViewHolder) holder, i);
    }
}
