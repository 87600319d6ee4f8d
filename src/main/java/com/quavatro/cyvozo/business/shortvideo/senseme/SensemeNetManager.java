/*
 * Holds two request parameter types for the ApiEndpoint annotation, both with flag set and built
 * by InkeDefaultURLBuilder. One names no URL key and adds no fields; the other targets
 * APPCONFIG_GET_RAW and adds a key field.
 */
package com.quavatro.cyvozo.business.shortvideo.senseme;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class SensemeNetManager {

    @RequestAnnotations.ApiEndpoint(flag = true,
            urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqSensemeSecretParam extends ParamEntity {

    }

    @RequestAnnotations.ApiEndpoint(urlKey = "APPCONFIG_GET_RAW",
            flag = true,
            urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqSensemeParam extends ParamEntity {
        /**
         * The only parameter this type adds to ParamEntity.
         */
        String key;
    }

}
