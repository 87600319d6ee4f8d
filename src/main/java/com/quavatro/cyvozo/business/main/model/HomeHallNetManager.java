/*
 * Issues the hall's two ticker GET requests. Each public method fills a private ParamEntity
 * subclass whose RequestConfig annotation names the request and the URL builder. It then creates
 * an ObjectResponse for the expected model class and returns the Observable from the shared
 * HttpRequester instance. The caller's callback goes straight to requestGet together with the
 * request and response objects.
 */
package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.room.entity.live.LiveTickerListModel;
import com.quavatro.cyvozo.business.room.entity.live.TabsTickerListModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

/**
 * The hall's ticker requests. TAB_TICKER carries a tab_key field, and LIVE_TICKER declares no
 * fields of its own.
 */
public class HomeHallNetManager {

    @URLBuilder.RequestConfig(name = "LIVE_TICKER", builder = InkeDefaultURLBuilder.class)
    private static class ReqLiveTickerParam extends ParamEntity {

    }

    @URLBuilder.RequestConfig(name = "TAB_TICKER", builder = InkeDefaultURLBuilder.class)
    private static class ReqTabsTickerParam extends ParamEntity {
        String tab_key;
    }

    /**
     * The hall's general tickers.
     */
    public static Observable<ObjectResponse<LiveTickerListModel>> requestLiveTicker(HttpCallback<ObjectResponse<LiveTickerListModel>> callback) {
        ReqLiveTickerParam param = new ReqLiveTickerParam();
        // Both methods build their response the same way: the model class given here is the type
        // the returned Observable's response carries.
        ObjectResponse<LiveTickerListModel> response = new ObjectResponse<>(LiveTickerListModel.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, response, callback, (byte) 0);
    }

    /**
     * The tickers of one tab.
     */
    public static Observable<ObjectResponse<TabsTickerListModel>> requestTabsTicker(String tabKey, HttpCallback<ObjectResponse<TabsTickerListModel>> callback) {
        ReqTabsTickerParam param = new ReqTabsTickerParam();
        // tabKey is copied without any check, so a null or empty key goes into the request
        // unchanged.
        param.tab_key = tabKey;
        ObjectResponse<TabsTickerListModel> response = new ObjectResponse<>(TabsTickerListModel.class);
        return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, response, callback, (byte) 0);
    }
}
