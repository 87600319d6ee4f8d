/*
 * Lets a caller select a tab by its position or clear all of the tabs.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

public interface TabSelectView {
    void selectTab(int position);
    void clearTabs();
}
