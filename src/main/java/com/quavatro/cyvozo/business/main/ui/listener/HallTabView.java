/*
 * Lets a caller set, clear and show hall tabs (setTabs also takes a choice-tab string) and switch
 * the view to loading or error.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;

public interface HallTabView {

    void showTab(int position);

    void setTabs(ArrayList<TabCategory> tabList, String choiceTab);

    void clearTabList();

    void showLoading();

    void showError();
}
