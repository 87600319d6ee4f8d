/*
 * Request model that sends an image string for a liveid to RECORD_IMAGE_UPDATE; it pairs with
 * ReqLiveCreatorCoverParam, which sends only the liveid to RECORD_IMAGE_GET.
 */
package com.quavatro.cyvozo.business.room.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.ApiEndpoint(urlKey = "RECORD_IMAGE_UPDATE", flag = true, urlBuilder = InkeDefaultURLBuilder.class)
public class UpdateLiveCreatorCoverParam extends ParamEntity {

    public String liveid;
    public String image;

    public UpdateLiveCreatorCoverParam() {
    }

}
