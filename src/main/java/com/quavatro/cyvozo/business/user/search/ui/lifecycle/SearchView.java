package com.quavatro.cyvozo.business.user.search.ui.lifecycle;

/**
 * The search page's list of cards and history.
 */
public interface SearchView {

    void showResults();

    void refreshAll();

    void showLoading();

    void hideLoading();

    void onRetry();
}
