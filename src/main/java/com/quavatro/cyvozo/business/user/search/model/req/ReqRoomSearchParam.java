/*
 * Holds keyword and paging values for a request annotated with the ROOM_SEARCH url key and
 * InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.user.search.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@RequestAnnotations.Request(urlKey = "ROOM_SEARCH", builder = InkeDefaultURLBuilder.class)
public class ReqRoomSearchParam extends ParamEntity {
    public String count;
    public String keyword;
    public String start;
    /**
     * Preset to 2.0 so every new instance carries it unless a caller overwrites it.
     */
    public float apiv = 2.0f;
}
