/*
 * Adapter over a list of RecyclerItemModel. getItemViewType reports each model's own view type,
 * onBindViewHolder hands the model's data and position to the holder's bindData, and getItemCount
 * is the list size. Binding casts every holder to BaseRecycleViewHolder, so a holder of any other
 * type throws ClassCastException.
 */
package com.quavatro.cyvozo.base.ui.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

import java.util.List;

/**
 * Items are RecyclerItemModel: each one's view type picks the holder, and its data is bound.
 */
public class InkeBaseRecyclerAdapter extends BaseRecyclerAdapter<RecyclerItemModel> {

    public InkeBaseRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder,position);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List<RecyclerItemModel> models = getItems();
        RecyclerItemModel model = null;
        // A null or empty list, or a position past the end, skips binding and leaves the holder
        // showing its previous content.
        if (models == null || models.size() == 0 || position > models.size() - 1) {
            return;
        } else {
            model = models.get(position);
        }

        // A null entry in the list is likewise skipped.
        if (model != null) holder.bindData(model.getData(), position);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        List<RecyclerItemModel> models = getItems();
        RecyclerItemModel model = null;
        // Positions with no model fall back to view type 0.
        if (models == null || models.size() == 0 || position > models.size() - 1) {
            return type;
        } else {
            model = models.get(position);
        }

        if (model != null) type = model.getViewType();
        return type;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items.
        return getItems() == null ? 0 : getItems().size();
    }


}
