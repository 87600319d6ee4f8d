/*
 * Request parameters for the TAB_TICKER endpoint, carrying only the tab key, with the URL built by
 * InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.tab.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "TAB_TICKER", builder = InkeDefaultURLBuilder.class)
public class ReqTabBannerParam extends ParamEntity {
    public String tab_key;
}
