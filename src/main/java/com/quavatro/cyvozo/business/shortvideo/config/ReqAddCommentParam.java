/*
 * Request parameters for the FEED_COMMENT_ADD_COMMENT endpoint, resolved by InkeDefaultURLBuilder;
 * every field defaults to 0 or an empty string rather than null.
 */
package com.quavatro.cyvozo.business.shortvideo.config;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "FEED_COMMENT_ADD_COMMENT", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqAddCommentParam extends ParamEntity {
    public int feed_uid = 0;
    public long feed_id = 0;
    public String content = "";
    public String comment_id = "";
    public String feed_source = "";
    public String token_id = "";
    public String comment_uid = "";
}
