/*
 * Gives each row the full parent width and a fixed height of 1.613 times half the screen width;
 * the height is set once, at construction, and bindData is left empty.
 */
package com.quavatro.cyvozo.base.ui.recycleview;

import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.utils.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class BaseTwoVideoViewHolder extends BaseRecycleViewHolder {
     /**
     * itemWidth
     */
    protected int itemWidth = DensityUtils.getScreenWidth(getContext());

    /**
     * itemHeight
     */
    protected int itemHeight;


    public BaseTwoVideoViewHolder(View itemView) {
        super(itemView);
        if(itemView != null){

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

            // Without layout params no sizing happens, and itemHeight stays 0.
            if(layoutParams != null){
                layoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT;
                // For a 1080 px screen, 1080 * 1.613 / 2 = 871.02, and the cast truncates it to
                // 871.
                itemHeight = (int) (itemWidth * 1.613f / 2);
                layoutParams.height = itemHeight;
                itemView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void bindData(Object data, int position) {
    }
}
