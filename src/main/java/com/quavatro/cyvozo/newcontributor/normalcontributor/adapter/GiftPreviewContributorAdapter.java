/*
 * Same row logic as the normal contributor adapter, but each row is inflated from the preview
 * contributor cell and bound by a PreviewContributorViewHolder. That holder gets this adapter's
 * context, the constant true and the isMyself flag. Items must be GiftContributorModel instances,
 * because getItemViewType casts each non-null item to that type.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.newcontributor.widget.viewholder.PreviewContributorViewHolder;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

public class GiftPreviewContributorAdapter extends BaseRecyclerAdapter {
    private boolean isMyself;
    private Context context;


    public GiftPreviewContributorAdapter(Context context, boolean isMyself) {
        super(context);
        this.context = context;
        this.isMyself = isMyself;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_preview_contributor_new_infor_small, parent, false);
        // The viewType argument is ignored, so placeholder rows and data rows share this layout
        // and holder.
        return new PreviewContributorViewHolder(view, context, true, isMyself);
    }

    @Override
    public void setOnItemClick(OnItemClickListener mItemClick) {
        super.setOnItemClick(mItemClick);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((BaseRecycleViewHolder) holder, position);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        // An empty or null list still triggers bindData, passing null instead of an item.
        holder.bindData((getItems() != null && getItems().size() != 0 ? getItems().get(position) : null), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an item with isNoneData true, or a null item, gives 0. A filled model gives 1.
        return getItems() != null && getItems().size() != 0 && getItems().get(position) != null
                ? (((GiftContributorModel) getItems().get(position)).isNoneData ? 0 : 1)
                : 0;
    }
}
