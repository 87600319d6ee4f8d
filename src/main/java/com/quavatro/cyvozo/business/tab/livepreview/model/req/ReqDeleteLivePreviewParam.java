/*
 * Request parameters for the REMOVE_PREVIEW endpoint, whose URL the annotated builder class forms;
 * preview_id is the only value, set by LivePreviewApi.deletePreview.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * request 参数（构造参数 并请求）
 */
@RequestAnnotations.ApiEndpoint(name = "REMOVE_PREVIEW", builder = InkeDefaultURLBuilder.class)
public class ReqDeleteLivePreviewParam extends ParamEntity {

    public int preview_id;
}
