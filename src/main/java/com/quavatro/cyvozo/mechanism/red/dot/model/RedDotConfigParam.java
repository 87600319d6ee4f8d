/*
 * A request parameter object for fetching the red-dot configuration; the annotation picks the
 * endpoint key and the URL builder, and the fields become request parameters.
 */
package com.quavatro.cyvozo.mechanism.red.dot.model;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "APP_ENTRY_ATTRACTION", builderClass = InkeDefaultURLBuilder.class)
public class RedDotConfigParam extends ParamEntity {
    public int pt_ver;
    public int seq;
}
