/*
 * Event carrying a selected tab index and whether a refresh failed; the one-argument constructor
 * leaves refreshFailed false.
 */
package com.quavatro.cyvozo.business.main.home.ui.event;

public class TabSelectEvent {
    public int tabIndex;
    public boolean refreshFailed;

    public TabSelectEvent(int tab) {
        tabIndex = tab;
    }

    public TabSelectEvent(int tab, boolean isRefreshFail) {
        tabIndex = tab;
        refreshFailed = isRefreshFail;
    }
}
