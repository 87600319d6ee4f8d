/*
 * Loads ticker lists asynchronously and delivers them through ResultCallback. One variant is
 * scoped by a tab key.
 */
package com.quavatro.cyvozo.business.tab.model;

import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;

public interface LiveTabTickerSource {
    void fetchTickers(ResultCallback<LiveTabTickerListModel> listener);

    void fetchTickers(ResultCallback<LiveTabTickerListModel> listener, String tabKey);
}
