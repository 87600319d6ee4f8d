package com.quavatro.cyvozo.business.main.operationPop.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

/**
 * 获取运营位弹窗的参数构造
 *
 */
@RequestAnnotations.ApiEndpoint(name = "POPUPS_GET", urlBuilder = InkeDefaultURLBuilder.class)
public class ReqOperationPopupsParam extends ParamEntity {
}
