package com.quavatro.cyvozo.business.user.search.ui.lifecycle;

/**
 * A search page's list (cards and history, or results). The pages name their steps showResults,
 * refreshAll, showLoading, hideLoading and onRetry; the defaults hand the presenters' calls to
 * them: refreshAll renders the list and shows the empty state over it.
 */
public interface SearchView {

    void showResults();

    void refreshAll();

    void showLoading();

    void hideLoading();

    void onRetry();

    /**
     * Whether the last page load brought items (the load-more footer follows it); a page without
     * load-more has nothing to do.
     */
    default void setUserVisible(boolean visible) {
    }

    /**
     * An empty keyword where the list must stay as it is: only the loading state goes.
     */
    default void onRefresh() {
        hideLoading();
    }

    default void notifyDataChanged() {
        showResults();
    }

    default void showContent() {
        hideLoading();
    }

    default void showEmpty() {
        refreshAll();
    }

    default void showError() {
        refreshAll();
    }

    default void showNetworkError() {
        refreshAll();
    }
}
