/*
 * Sends the certification-result request for a given bizNo through HttpRequests and returns the
 * Observable that carries a BeanResponse of CertificationResult to the callback. The request's URL
 * is chosen by the RequestConfig annotation on its parameter class.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import com.quavatro.cyvozo.entity.zhima.CertificationResult;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

/**
 * 获取芝麻认证结果
 */
public class WebkitNetManager {
    public static Observable<BeanResponse<CertificationResult>> requestCertification(String bizNo, HttpCallback<BeanResponse<CertificationResult>> callback) {
        ReqMainTabParam param = new ReqMainTabParam();
        param.bizNo = bizNo;
        return HttpRequests.send(param, new BeanResponse<>(CertificationResult.class), callback, (byte) 0);
    }

    /**
     * The annotation pairs this parameter class with a named URL config and InkeDefaultURLBuilder;
     * bizNo is the only field set on it.
     */
    @URLBuilder.RequestConfig(name = "ZMXY_CERTIFICATION_RESULT", builder = InkeDefaultURLBuilder.class)
    public static class ReqMainTabParam extends ParamEntity {
        String bizNo;
    }
}
