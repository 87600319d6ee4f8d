/*
 * Callbacks for showing and hiding a search panel and for each stage of a search.
 */
package com.quavatro.cyvozo.business.user.search.ui.listener;

public interface SearchPanelListener {
    void onPanelHidden();

    void onPanelShown();

    void onSearchCleared();

    void onSearchFinished();

    void onSearchStart();

    void onViewRefresh();

    void setPanelVisible(boolean visible);
}
