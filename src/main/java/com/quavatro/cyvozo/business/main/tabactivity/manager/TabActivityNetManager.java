/*
 * Requests a tab's activity config from the server's raw app-config endpoint. fetchTabConfig
 * prefixes the tab key and wraps it in a request parameter. It hands that parameter, with a
 * response object typed to TabActivityConfig, to HttpRequester and returns the request's
 * observable.
 */
package com.quavatro.cyvozo.business.main.tabactivity.manager;

import com.quavatro.cyvozo.business.main.tabactivity.entity.TabActivityConfig;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

/**
 * Hall Tab 配置文件
 */
public class TabActivityNetManager {

    /**
     * For example, tab key "recommend" becomes "tab_activity_recommend".
     */
    public static String buildConfigKey(String tabKey) {
        return "tab_activity_" + tabKey;
    }

    public static Observable<ObjectResponse<TabActivityConfig>> fetchTabConfig(String tabKey) {
        AppConfigGetRawReq appConfigParam = new AppConfigGetRawReq();
        appConfigParam.key = buildConfigKey(tabKey);
        ObjectResponse<TabActivityConfig> rspInkeDefault = new ObjectResponse<TabActivityConfig>(TabActivityConfig.class);
        return HttpRequester.request(appConfigParam, rspInkeDefault, null, (byte) 0);
    }

    /**
     * The annotation names the APPCONFIG_GET_RAW endpoint and its URL builder; key carries the
     * built config key.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "APPCONFIG_GET_RAW", builder = InkeDefaultURLBuilder.class)
    private static class AppConfigGetRawReq extends ParamEntity {
        public String key;
    }
}
