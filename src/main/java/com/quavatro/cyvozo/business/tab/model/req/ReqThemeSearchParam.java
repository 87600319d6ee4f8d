/*
 * Request parameters for the THEME_SEARCH endpoint: keyword, interest and coordinates come from
 * the caller, and crv defaults to 1.0 unless changed.
 */
package com.quavatro.cyvozo.business.tab.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "THEME_SEARCH", builder = InkeDefaultURLBuilder.class)
public class ReqThemeSearchParam extends ParamEntity {
    public String interest;
    public String keyword;
    public String latitude;
    public String longitude;
    public float crv = 1.0F;
}
