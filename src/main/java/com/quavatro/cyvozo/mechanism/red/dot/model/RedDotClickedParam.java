/*
 * A request parameter object for reporting a red-dot click; the annotation picks the endpoint key
 * and the URL builder.
 */
package com.quavatro.cyvozo.mechanism.red.dot.model;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "APP_ENTRY_CLICKED", builderClass = InkeDefaultURLBuilder.class)
public class RedDotClickedParam extends ParamEntity {
    /**
     * The public fields are the query parameters sent with the request.
     */
    public int pt_ver;
    public String entry;
}
