package com.quavatro.cyvozo.business.audio.share;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The gap between the share labels of the horizontal label row (ShareToHallView): every label but
 * the first stands the given number of pixels after the one before it.
 */
public class ShareLabelDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ShareLabelDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
