/*
 * Holds two public static strings that any code can reassign, plus a private parameter class tied
 * to a named endpoint and URL builder.
 */
package com.quavatro.cyvozo.business.skin.manager;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class AppConfigNetManager {

    public static String homePage = "homepage";
    public static String configVersion = "x3";

    /**
     * The parameter fields have no initial values, so key, scale and version stay null until
     * assigned.
     */
    @RequestAnnotations.ApiEndpoint(
            name = "APPCONFIG_GET",
            builder = InkeDefaultURLBuilder.class
    )
    private static class AppConfigParam extends ParamEntity {
        String key;
        String scale;
        String version; // 皮肤版本号
    }
}
