/*
 * Finds the first and last visible adapter positions of a RecyclerView by asking its layout
 * manager, and merges the per-span answers of a staggered grid into one number. It keeps only the
 * view and reads the layout manager afresh on each call, so a manager set or swapped later is
 * picked up. Any other manager type gives RecyclerView.NO_POSITION.
 */
package com.quavatro.cyvozo.base.ui.recycleview.other;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Reads the visible positions of a RecyclerView whatever its layout manager.
 */
public class RecyclerLoadMoreHelper {

    private final RecyclerView recyclerView;

    private RecyclerLoadMoreHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerLoadMoreHelper create(RecyclerView recyclerView) {
        return new RecyclerLoadMoreHelper(recyclerView);
    }

    /**
     * Same as create; nothing is registered on the view.
     */
    public static RecyclerLoadMoreHelper attach(RecyclerView recyclerView) {
        return new RecyclerLoadMoreHelper(recyclerView);
    }

    /**
     * The last visible adapter position, or RecyclerView.NO_POSITION when nothing is laid out.
     */
    public int findLastVisibleItemPosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            // One entry per span, and the largest is the last visible item: spans showing up to 4,
            // 7 and 5 give 7. Starting at NO_POSITION means an empty array also yields
            // NO_POSITION.
            int[] last = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int position : last) {
                max = Math.max(max, position);
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }

    public int getLastVisibleItemPosition() {
        return findLastVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }

    public int findFirstVisibleItemPosition() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            // MAX_VALUE means no span was read, so an empty array maps to NO_POSITION below; spans
            // [3, 0] give 0.
            int min = Integer.MAX_VALUE;
            for (int position : first) {
                min = Math.min(min, position);
            }
            return min == Integer.MAX_VALUE ? RecyclerView.NO_POSITION : min;
        }
        return RecyclerView.NO_POSITION;
    }
}
