/*
 * Request parameters for the PREVIEW_IDENTIFY endpoint, carrying only the page tab key that
 * LivePreviewApi.checkIdentify sends with its permission check.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * request 参数（构造参数 并请求）
 */
@RequestAnnotations.ApiEndpoint(name = "PREVIEW_IDENTIFY", builder = InkeDefaultURLBuilder.class)
public class ReqIdentifyLivePreviewParam extends ParamEntity {

    public String tab_key;
}
