package com.quavatro.cyvozo.business.tab.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;
import com.quavatro.cyvozo.business.tab.model.LiveTabTickerSource;
import com.quavatro.cyvozo.business.tab.model.LiveTabTickerSourceImpl;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;
import com.quavatro.cyvozo.business.tab.view.TabBannerView2;

/**
 * Connects a TabBannerView2 to a LiveTabTickerSourceImpl and forwards each fetched ticker list to
 * the view's setBanner.
 */
public class TabTickerPresenter {

    private TabBannerView2 view;
    private LiveTabTickerSource model;

    public TabTickerPresenter(TabBannerView2 iHomeHallHotTickerView) {
        view = iHomeHallHotTickerView;
        model = new LiveTabTickerSourceImpl();
    }

    public void loadTickers(String tab_key) {
        // A null or empty tab key calls the fetchTickers overload without a key; otherwise the key
        // is passed as well. Both branches hand the result over unchanged, even when it is null,
        // and ignore errorCode.
        if (TextUtils.isEmpty(tab_key)) {
            model.fetchTickers(new ResultCallback<LiveTabTickerListModel>() {
                @Override
                public void onResult(LiveTabTickerListModel tickerModels, int errorCode) {
                    view.setBanner(tickerModels);
                }
            });
        } else {
            model.fetchTickers(new ResultCallback<LiveTabTickerListModel>() {
                @Override
                public void onResult(LiveTabTickerListModel tickerModels, int errorCode) {
                    view.setBanner(tickerModels);
                }
            }, tab_key);
        }

    }
}
