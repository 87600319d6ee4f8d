/*
 * Request parameters for the USER_RELATION_RELATION endpoint, sent as a GET; id is a long,
 * although LivePreviewApi fills it from an int.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * request 参数（构造参数 并请求）
 */
@RequestAnnotations.ApiEndpoint(name = "USER_RELATION_RELATION", builder = InkeDefaultURLBuilder.class)
public class ReqUserRelationsParam extends ParamEntity {

    public long id;
}
