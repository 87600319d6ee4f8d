/*
 * Base adapter for flat lists whose rows can be picked. Item count, lookup and binding all read
 * the list returned by getItems. Subclasses supply the holders and call selectListener when a row
 * is tapped.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.List;

public abstract class CommonSelectAdapter<FT> extends BaseRecyclerAdapter {

    protected SelectItemListener selectListener;
    protected int selectedPosition = -1;

    public CommonSelectAdapter(Context context) {
        super(context);
    }

    public void setSelectItemListener(SelectItemListener selectItemListener) {
        selectListener = selectItemListener;
    }

    @Override
    public int getItemCount() {
        List<FT> list = getItems();
        return list == null ? 0 : list.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public FT getItem(int position) {
        // Only negative positions and an empty or null list are turned into null; callers must
        // keep the position below the list size.
        if (position < 0)
            return null;

        List<FT> list = getItems();
        return list == null || list.size() == 0 ? null : list.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseRecycleViewHolder) holder, i);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List<FT> list = getItems();
        // A null or empty list binds nothing, so the holder keeps whatever it showed before.
        if (!CollectionUtils.isEmpty(list))
            holder.bindData(list.get(position), position);
    }

    /**
     * Called by subclass holders with the tapped item and its position.
     */
    public interface SelectItemListener<FT> {
        void onItemSelected(FT ft, int position);
    }

}
