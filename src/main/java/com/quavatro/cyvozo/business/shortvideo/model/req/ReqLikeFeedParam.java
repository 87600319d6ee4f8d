/*
 * Parameters for the FEEDS_LIKE_LIKE endpoint; all four fields start as empty strings, so an unset
 * one is empty rather than null.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEEDS_LIKE_LIKE", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqLikeFeedParam extends ParamEntity {
    public String feed_id = "";
    public String feed_source = "";
    public String uid = "";
    public String token_id = "";
}
