/*
 * A static header cell for the short-video section; it only wraps its layout, and bindData ignores
 * both the item and the position.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.view.View;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class HallShortVideoTitleViewHolder extends BaseRecycleViewHolder {

    public HallShortVideoTitleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object item, int position) {
    }
}
