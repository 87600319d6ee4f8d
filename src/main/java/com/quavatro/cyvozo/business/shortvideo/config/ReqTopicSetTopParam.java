/*
 * Parameters for the TOPIC_SET_TOP endpoint; one class serves both actions, chosen by type, which
 * defaults to 0.
 */
package com.quavatro.cyvozo.business.shortvideo.config;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "TOPIC_SET_TOP", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqTopicSetTopParam extends ParamEntity {
    public String topic_id = "";
    public long feed_id = 0;
    public long feed_uid = 0;
    public int type = 0;             //0:置顶 1:取消置顶
}
