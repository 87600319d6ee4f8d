/*
 * Holds the keyword for a request whose annotation names the LIVE_CITY_SEARCH url key and the
 * InkeDefaultURLBuilder builder.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.Request(urlKey = "LIVE_CITY_SEARCH", builder = InkeDefaultURLBuilder.class)
public class ReqLiveCitySearchParam extends ParamEntity {
    public String keyword;
}
