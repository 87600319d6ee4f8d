/*
 * Request parameters (live id, task id, agree flag) that the annotation binds to the
 * RED_PACKET_FEEDBACK URL key and InkeDefaultURLBuilder.
 */
package com.cyvozo.gift.floating.packet.model;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "RED_PACKET_FEEDBACK", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqAgreePushAdRedPacketParam extends ParamEntity {
    public String liveid;
    public String tid;
    public int agree;
}
