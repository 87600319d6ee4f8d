package com.quavatro.cyvozo.business.tab.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;

/**
 * recyclerview适配器
 */
public abstract class BaseTabRecyclerAdapter extends RecyclerView.Adapter {
    private ItemClickListener itemClickListener;
    protected LayoutInflater inflater;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public BaseTabRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClick(ItemClickListener mItemClick) {
        itemClickListener = mItemClick;
    }

    /**
     * Subclasses may return null from buildViewHolder. The listener step is then skipped and null
     * is returned as is.
     */
    public BaseRecycleViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = buildViewHolder(parent, viewType);
        if (holder != null && itemClickListener != null) {
            // The listener is attached only when a holder is created, so calling setOnItemClick
            // later does not reach holders that already exist. Without one, a holder keeps the
            // item view's own click (the channel pages' rows), as BaseRecyclerAdapter leaves it.
            holder.setItemClickListener(itemClickListener);
        }
        return holder;
    }

    public abstract BaseRecycleViewHolder buildViewHolder(ViewGroup parent, int viewType);


}
