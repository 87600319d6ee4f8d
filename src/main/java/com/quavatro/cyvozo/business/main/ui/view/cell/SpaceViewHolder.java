/*
 * Binds nothing: a list row that only takes up space with whatever layout it is given and ignores
 * its data.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.view.View;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class SpaceViewHolder extends BaseRecycleViewHolder {
    @Override
    public void bindData(Object data, int position) {
    }

    public SpaceViewHolder(View itemView) {
        super(itemView);
    }
}
