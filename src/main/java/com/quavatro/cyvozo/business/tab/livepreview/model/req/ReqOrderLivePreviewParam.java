/*
 * Request parameters for the APPOINT_PREVIEW endpoint. The same class serves both booking and
 * cancelling, selected by is_cancel, with host_uid and preview_id taken from the preview model.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * request 参数（构造参数 并请求）
 */
@RequestAnnotations.ApiEndpoint(name = "APPOINT_PREVIEW", builder = InkeDefaultURLBuilder.class)
public class ReqOrderLivePreviewParam extends ParamEntity {

    public int preview_id;
    public int host_uid; // 当前请求预约的 host_uid
    public boolean is_cancel; // 预约传 false，取消传 true
}
