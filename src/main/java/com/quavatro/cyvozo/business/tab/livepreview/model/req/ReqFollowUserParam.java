/*
 * Request parameters for the USER_RELATION_FOLLOW endpoint; id holds the user to follow and is
 * filled and posted by LivePreviewApi.followUser.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * request 参数（构造参数 并请求）
 */
@RequestAnnotations.ApiEndpoint(name = "USER_RELATION_FOLLOW", builder = InkeDefaultURLBuilder.class)
public class ReqFollowUserParam extends ParamEntity {

    public int id;
}
