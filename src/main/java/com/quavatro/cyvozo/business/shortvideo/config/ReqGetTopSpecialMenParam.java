/*
 * Parameters for the TOPIC_RANK_LIST endpoint: a topic id, empty by default, and a limit
 * defaulting to 0.
 */
package com.quavatro.cyvozo.business.shortvideo.config;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "TOPIC_RANK_LIST", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqGetTopSpecialMenParam extends ParamEntity {
    public String topic_id = "";
    public int limit = 0;
}
