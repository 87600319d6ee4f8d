/*
 * Scroll listener that asks its MultiUserListDialog for the next page when scrolling stops with
 * the adapter's last item visible and totalCount still exceeds the items loaded. It reads the
 * dialog's package-private adapter and totalCount fields directly.
 */
package com.quavatro.cyvozo.business.room.multilives.dialog;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class MultiUserListDialog$2 extends RecyclerView.OnScrollListener {
    MultiUserListDialog dialog;

    MultiUserListDialog$2(MultiUserListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        boolean isBottom;
        // The bottom is reached when the last visible item is the adapter's last one. This
        // assumes a LinearLayoutManager.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
            isBottom = true;
        } else {
            isBottom = false;
        }
        // The totalCount check ends paging: with 40 loaded out of 40, nothing more is requested.
        if (isBottom && this.dialog.adapter != null && this.dialog.totalCount > ((long) this.dialog.adapter.getItemCount())) {
            this.dialog.loadMoreUsers();
        }
    }
}
