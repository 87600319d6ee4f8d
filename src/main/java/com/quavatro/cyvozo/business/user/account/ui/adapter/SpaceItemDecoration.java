/*
 * Gives every item of a RecyclerView the same fixed spacing on all four sides, converting the
 * values from dp to pixels when asked.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    
    private int left;
    
    private int right;
    
    private int top;
    
    private int bottom;
    
    /**
     * With inDp true, each value goes through DensityUtils.dpToPx using the context from
     * ResourceUtils. Otherwise it is taken as pixels.
     */
    public SpaceItemDecoration(int left, int top, int right, int bottom, boolean inDp) {
        this.left = inDp ? DensityUtils.dpToPx(ResourceUtils.getContext(), left) : left;
        this.top = inDp ? DensityUtils.dpToPx(ResourceUtils.getContext(), top) : top;
        this.right = inDp ? DensityUtils.dpToPx(ResourceUtils.getContext(), right) : right;
        this.bottom = inDp ? DensityUtils.dpToPx(ResourceUtils.getContext(), bottom) : bottom;
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the base call set, so each item gets exactly these offsets.
        outRect.set(this.left, this.top, this.right, this.bottom);
    }
}
