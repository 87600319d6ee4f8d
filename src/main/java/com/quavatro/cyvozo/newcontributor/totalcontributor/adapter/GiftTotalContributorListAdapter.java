/*
 * Recycler adapter for the total gift contributor list, where every row is a ContributorViewHolder
 * built from one small cell layout. onBindViewHolder forwards to bindViewHolderAt, which hands the
 * item, or null, to the holder's bindData. getItemViewType returns 0 for an empty list, a null
 * item or a GiftContributorModel flagged isNoneData, and 1 otherwise, though createItemViewHolder
 * builds the same holder for both.
 */
package com.quavatro.cyvozo.newcontributor.totalcontributor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.newcontributor.widget.viewholder.ContributorViewHolder;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

public class GiftTotalContributorListAdapter extends BaseRecyclerAdapter {
    private Context context;
    private boolean showAvatar;

    protected GiftTotalContributorListAdapter() {
        super(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolderAt(((BaseRecycleViewHolder) holder), position);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The first parent's context is cached and reused for every later holder.
        if(this.context == null) {
            this.context = parent.getContext();
        }
        // showAvatar is passed as-is to each holder.
        return new ContributorViewHolder(super.inflater.inflate(R.layout.cell_contributor_new_infor_small, parent, false), this.context, false, this.showAvatar);
    }

    @Override
    public void setOnItemClick(ItemClickListener click) {
        super.setOnItemClick(click);
    }

    public void bindViewHolderAt(BaseRecycleViewHolder holder, int position) {
        Object item = null;
        // With a null or empty list the holder receives null, so bindData must accept a missing
        // item; otherwise position must be within the list.
        if(this.getItems() != null && this.getItems().size() != 0) {
            item = this.getItems().get(position);
        }

        holder.bindData(item, position);
    }

    @Override
    public int getItemViewType(int position) {
        if(this.getItems() == null || this.getItems().size() == 0 || this.getItems().get(position) == null) {
            return 0;
        }

        // Casts without checking, so each non-null item must be a GiftContributorModel.
        return ((GiftContributorModel) this.getItems().get(position)).isNoneData ? 0 : 1;
    }
}
