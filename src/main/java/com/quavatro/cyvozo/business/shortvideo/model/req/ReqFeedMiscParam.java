/*
 * Parameters for the FEED_MISC endpoint; owner_uid and feed_id start as empty strings, so they are
 * empty rather than null when left unset.
 */
package com.quavatro.cyvozo.business.shortvideo.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(name = "FEED_MISC", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqFeedMiscParam extends ParamEntity {
    public String owner_uid = "";
    public String feed_id = "";
}
