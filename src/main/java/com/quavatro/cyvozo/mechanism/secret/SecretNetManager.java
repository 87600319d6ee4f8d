/*
 * Holds a private request-parameter entity whose annotation binds it to the USER_ACCOUNT_TOKEN_V2
 * URL key, built by InkeDefaultURLBuilder, with fields sec, start, type and time.
 */
package com.quavatro.cyvozo.mechanism.secret;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

class SecretNetManager {

    @RequestAnnotations.ApiEndpoint(urlKey = "USER_ACCOUNT_TOKEN_V2", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqSecretPrarm extends ParamEntity {
        public String sec;
        public int start;
        public int type;
        public long time;
    }

}
