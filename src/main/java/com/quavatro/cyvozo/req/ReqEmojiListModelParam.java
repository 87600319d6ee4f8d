/*
 * Carries a liveid string and a uid int as request parameters for the endpoint keyed
 * SOCIAL_EXPRESSION_LIST, whose URL InkeDefaultURLBuilder builds.
 */
package com.quavatro.cyvozo.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "SOCIAL_EXPRESSION_LIST", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqEmojiListModelParam extends ParamEntity {
    public String liveid;
    public int uid;
}
