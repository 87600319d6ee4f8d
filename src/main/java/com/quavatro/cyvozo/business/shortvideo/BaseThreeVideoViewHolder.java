/*
 * Sizes each item view to the full parent width and a height of 1.6 times one third of the screen
 * width, and keeps that height in itemHeight for subclasses.
 */
package com.quavatro.cyvozo.business.shortvideo;

import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

/**
 * 1:1.6
 */

public abstract class BaseThreeVideoViewHolder extends BaseRecycleViewHolder implements View
        .OnClickListener, View.OnLongClickListener {

    /**
     * Field initializers run after the super constructor returns and before the constructor body,
     * so this value is ready when itemHeight is computed.
     */
    protected int screenWidth = DensityUtils.getScreenWidth(getContext());

    protected int itemHeight;

    public BaseThreeVideoViewHolder(View itemView) {
        super(itemView);
        ViewGroup.LayoutParams layoutParams;
        if (itemView != null) {
            layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // For a 1080-pixel screen this gives 1080 * 1.6 / 3 = 576. If the view or its
                // layout params are null, itemHeight stays 0.
                itemHeight = (int) (screenWidth * 1.6f / 3f);
                layoutParams.height = itemHeight;
                itemView.setLayoutParams(layoutParams);
            }
        }
    }


}
