/*
 * Lets a caller turn an implementing view's refresh state on or off, or stop it.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

public interface RefreshView {
    void setRefreshing(boolean refreshing);

    void stopRefresh();
}
