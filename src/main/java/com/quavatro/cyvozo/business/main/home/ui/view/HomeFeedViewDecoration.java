/*
 * Adds the given pixel gap above every child of the list, footers included, and sets no other
 * offsets.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HomeFeedViewDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;

    public HomeFeedViewDecoration(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = dividerHeight;
    }
}
