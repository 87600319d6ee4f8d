/*
 * Placeholder row holder whose bindData ignores its data, so the item view shows whatever its
 * layout holds.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.view.View;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class EmptyItemViewHolder extends BaseRecycleViewHolder {
    public EmptyItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int position) {
        // do nothing
    }
}
