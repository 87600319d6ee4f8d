/*
 * Holder for a title row; bindData ignores its arguments, so the row shows only its static layout.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.view.View;

import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

/**
 * 标题头部
 */

public class FollowLiveTitleViewHolder extends BaseRecycleViewHolder {
    public FollowLiveTitleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int position) {

    }
}
