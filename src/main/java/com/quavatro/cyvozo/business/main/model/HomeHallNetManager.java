package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * Holds the request parameter types. TAB_TICKER carries a tab_key field, and LIVE_TICKER declares
 * no fields of its own.
 */
public class HomeHallNetManager {

    @URLBuilder.RequestConfig(name = "LIVE_TICKER", builder = InkeDefaultURLBuilder.class)
    private static class ReqLiveTickerParam extends ParamEntity {

    }

    @URLBuilder.RequestConfig(name = "TAB_TICKER", builder = InkeDefaultURLBuilder.class)
    private static class ReqTabsTickerParam extends ParamEntity {
        String tab_key;
    }
}
