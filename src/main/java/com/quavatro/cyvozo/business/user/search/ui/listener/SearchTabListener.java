/*
 * Callbacks for a search tab being selected, refreshed, reset, closed or detached.
 */
package com.quavatro.cyvozo.business.user.search.ui.listener;

public interface SearchTabListener {
    void onTabClosed();

    void onTabDetached();

    void onTabRefresh();

    void onTabReset();

    void onTabSelected();
}
