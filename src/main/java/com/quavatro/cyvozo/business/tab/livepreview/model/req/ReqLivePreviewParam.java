/*
 * Request parameters for the FETCH_PREVIEWS endpoint, shared by the pinned and regular list calls
 * in LivePreviewApi, which differ only in record_id and top_only.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * request 参数（构造参数 并请求）
 */
@RequestAnnotations.ApiEndpoint(name = "FETCH_PREVIEWS", builder = InkeDefaultURLBuilder.class)
public class ReqLivePreviewParam extends ParamEntity {

    public int record_id;
    public boolean self_only; //是否只获取自己发布的预告
    public boolean top_only; //是否只拉取置顶预告
    public int status; //直播预告状态
    public String tab_key; //页面tab标识
}
