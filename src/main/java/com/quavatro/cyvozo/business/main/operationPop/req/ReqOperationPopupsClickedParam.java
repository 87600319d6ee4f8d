/*
 * Parameters for the POPUPS_CLICK endpoint, whose URL is built by InkeDefaultURLBuilder; popup_id
 * names the popup being reported.
 */
package com.quavatro.cyvozo.business.main.operationPop.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 上报运营点击的参数构造
 *
 */
@RequestAnnotations.ApiEndpoint(name = "POPUPS_CLICK", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqOperationPopupsClickedParam extends ParamEntity {
    public String popup_id;//弹窗ID
}
