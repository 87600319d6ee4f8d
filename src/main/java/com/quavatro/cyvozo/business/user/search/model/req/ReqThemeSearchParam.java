/*
 * Holds keyword, interest and coordinates for a request annotated with the THEME_SEARCH url key
 * and InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.Request(urlKey = "THEME_SEARCH", builder = InkeDefaultURLBuilder.class)
public class ReqThemeSearchParam extends ParamEntity {
    /**
     * Preset to 1.0 on every new instance.
     */
    public float crv = 1.0f;
    public String interest;
    public String keyword;
    public String latitude;
    public String longitude;
}
