/*
 * Requests the Alipay login info by sending a parameter entity with no fields, whose annotation
 * names the CERTIF_GET_SIGNATURE request and its URL builder, and returns the response observable
 * for the caller to subscribe.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.account.entity.AlipayInfoModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.Observable;

public class AlipayInfoModelImpl {
    private static final String TAG = AlipayInfoModelImpl.class.getSimpleName();

    public Observable<BeanResponse<AlipayInfoModel>> getAlipayLoginInfo(
            HttpCallback<BeanResponse<AlipayInfoModel>> callback) {
        CertifGetParam param = new CertifGetParam();
        BeanResponse<AlipayInfoModel> rspInkeDefault = new BeanResponse<AlipayInfoModel>(AlipayInfoModel.class);
        return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * The endpoint name and the URL builder come from this annotation alone; the class adds no
     * parameters of its own.
     */
    @URLBuilder.RequestConfig(name = "CERTIF_GET_SIGNATURE", builder = InkeDefaultURLBuilder.class)
    private static class CertifGetParam extends ParamEntity {}
}
