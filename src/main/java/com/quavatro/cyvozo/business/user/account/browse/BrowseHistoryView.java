/*
 * Screen callbacks the presenter drives: replace the list, append a page, show the clear button.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import java.util.ArrayList;

public interface BrowseHistoryView {

    void setItems(ArrayList<BrowseHistoryItem> items);

    void appendItems(ArrayList<BrowseHistoryItem> items);

    void showClearButton();
}
