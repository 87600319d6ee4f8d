/*
 * Watches downward scrolls of a RecyclerView and, once the last visible row comes within
 * visibleThreshold rows of the adapter's end, calls showLoading, reports one row inserted at the
 * old end and then calls onLoadMore. Subclasses supply the loading state, and isLoadMoreEnabled
 * lets them switch the check off.
 */
package com.quavatro.cyvozo.base.ui.recycleview.other;

import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    protected int itemCount;
    protected int lastVisiblePosition;
    public static String TAG = LoadMoreScrollListener.class.getSimpleName();
    private int visibleThreshold = 1;
    private RecyclerLoadMoreHelper positionHelper;

    public LoadMoreScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (isLoadMoreEnabled()) {
            // Upward or still scrolls (dy <= 0), and any scroll while isLoading returns true,
            // never trigger a load.
            if (dy > 0 && !isLoading()) {
                itemCount = recyclerView.getAdapter().getItemCount();
                positionHelper = RecyclerLoadMoreHelper.create(recyclerView);
                lastVisiblePosition = positionHelper.findLastVisibleItemPosition();
                // With 20 items and a threshold of 1, this fires once position 19, the last row,
                // is visible.
                if (lastVisiblePosition >= itemCount - visibleThreshold) {
                    showLoading();
                    recyclerView.getAdapter().notifyItemInserted(itemCount);
                    onLoadMore(itemCount);
                }
            }
        }
    }

    public boolean isLoadMoreEnabled() {
        return true;
    }

    public abstract void onLoadMore(int nextItemCount);

    public abstract boolean isLoading();

    public abstract void showLoading();
}
