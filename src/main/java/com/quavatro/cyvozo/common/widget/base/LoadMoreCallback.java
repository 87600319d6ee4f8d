/*
 * Declares one no-argument method, onLoadMore, for implementers to handle.
 */
package com.quavatro.cyvozo.common.widget.base;

public interface LoadMoreCallback {

    void onLoadMore();
}
