package com.quavatro.cyvozo.business.user.follow.ui.view;

/**
 * The list of followed users found by a search.
 */
public interface FollowListView {

    void showLoading();

    void hideLoading();

    /** The list holds results: show them. */
    void showResults();

    /** Nothing matched. */
    void showEmpty();

    void showError();

    /** Whether a next page came in. */
    void setLoadMoreResult(boolean isOk);
}
