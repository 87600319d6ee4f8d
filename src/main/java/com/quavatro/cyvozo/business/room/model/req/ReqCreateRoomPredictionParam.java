/*
 * Request model for the endpoint under the PRE_PATCH key, built by InkeDefaultURLBuilder without
 * the flag option; its single field, type, defaults to 1.
 */
package com.quavatro.cyvozo.business.room.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "PRE_PATCH", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqCreateRoomPredictionParam extends ParamEntity {

    public int type = 1;

    public ReqCreateRoomPredictionParam() {
    }

}
