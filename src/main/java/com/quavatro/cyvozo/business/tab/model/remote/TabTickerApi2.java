/*
 * Fetches the ticker list for one tab as an Rx Observable. The tab key goes into a request
 * parameter whose annotation names the TAB_TICKER endpoint, and the shared HttpRequester issues a
 * GET whose reply is parsed into a LiveTabTickerListModel.
 */
package com.quavatro.cyvozo.business.tab.model.remote;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.tab.entity.LiveTabTickerListModel;
import com.quavatro.cyvozo.business.tab.model.req.ReqTabBannerParam;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class TabTickerApi2 {
    public static Observable<ObjectResponse<LiveTabTickerListModel>> loadTabTickers(String tabKey) {
        ReqTabBannerParam param = new ReqTabBannerParam();
        param.tab_key = tabKey;
        ObjectResponse<LiveTabTickerListModel> rspInkeDefault = new ObjectResponse<LiveTabTickerListModel>(LiveTabTickerListModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext())
                .requestGet(param, rspInkeDefault, null, (byte) 0);
    }
}
