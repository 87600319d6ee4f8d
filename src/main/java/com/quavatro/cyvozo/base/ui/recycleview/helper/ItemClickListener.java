package com.quavatro.cyvozo.base.ui.recycleview.helper;

import android.view.View;

/**
 * Told when the item view of a {@link BaseRecycleViewHolder} is clicked.
 */
public interface ItemClickListener {

    void onItemClick(View view, BaseRecycleViewHolder holder, int position);
}
