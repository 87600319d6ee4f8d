package com.quavatro.cyvozo.base.ui.recycleview.other;

/**
 * Decides whether a list may load its next page now.
 */
public interface LoadMoreGate {

    boolean canLoadMore();
}
