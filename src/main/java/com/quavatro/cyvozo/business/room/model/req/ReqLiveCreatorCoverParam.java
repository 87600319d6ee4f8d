/*
 * Request model that sends one liveid to the RECORD_IMAGE_GET endpoint, with flag set and
 * InkeDefaultURLBuilder; the field is declared after the constructor and stays null until
 * assigned.
 */
package com.quavatro.cyvozo.business.room.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "RECORD_IMAGE_GET", flag = true, urlBuilder = InkeDefaultURLBuilder.class)
public class ReqLiveCreatorCoverParam extends ParamEntity {

    public ReqLiveCreatorCoverParam() {
    }

    public String liveid;
}
