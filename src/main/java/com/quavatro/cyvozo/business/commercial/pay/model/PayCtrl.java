/*
 * Holds stateless payment helpers: the pay area comes from a string resource, and the currency is
 * derived from it. notifyPaymentStatus reports a finished payment to the server. It RSA-encrypts
 * the order id with a public key read from the app's assets and encodes the result. That value
 * goes into the request alongside a prefixed status and the raw result.
 */
package com.quavatro.cyvozo.business.commercial.pay.model;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.network.builder.URLBuilder;

import java.io.InputStream;
import java.security.PublicKey;

import rx.Observable;

public class PayCtrl {
    public static String getPayArea() {
        return AppContexts.getString4(R.string.global_pay_area);
    }

    public static String getPayCurrency() {
        String area = getPayArea();

        // Only "cn" maps to CNY; "us", any other area and a null area all give USD, because equals
        // is called on the literal.
        if ("us".equals(area)) {
            return "USD";
        } else if ("cn".equals(area)) {
            return "CNY";
        } else {
            return "USD";
        }
    }

    @URLBuilder.RequestConfig(name = "PAYMENT_STATUS_NOTIFY", builder = com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder.class)
    private static class PaymentStatusParam extends
            com.quavatro.cyvozo.network.http.param.ParamEntity {
        public String order;
        public String status;
        public String result;
    }

    public static Observable<com.quavatro.cyvozo.network.http.response.BeanResponse<com.quavatro.cyvozo.common.plugin.model.BaseModel>> notifyPaymentStatus(
            String order, String status, String result) {
        PaymentStatusParam param = new PaymentStatusParam();

        String resultOrderStr = order;

        try {

            // If opening the key, loading it or encrypting fails, the exception is only printed
            // and resultOrderStr keeps the plain order value, which is then sent as is; a null
            // order also fails here and is sent as null.
            InputStream publicKeyStream = com.quavatro.cyvozo.base.utils.AppContexts.getApplication().getResources().getAssets().open("rsa_paysuc_public_key.pem");
            PublicKey publicKey = RsaUtils.loadPublicKey(publicKeyStream);
            byte[] secFBStr = RsaUtils.encrypt(order.getBytes(), publicKey);
            resultOrderStr = com.quavatro.cyvozo.base.utils.codec.EncodeUtils.encode(secFBStr);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        param.order = resultOrderStr;
        // For example a status of "9000" is sent as "status_9000".
        param.status = "status_" + status;
        param.result = result;

        com.quavatro.cyvozo.network.http.response.BeanResponse<com.quavatro.cyvozo.common.plugin.model.BaseModel> rspInkeDefault =
                new com.quavatro.cyvozo.network.http.response.BeanResponse<com.quavatro.cyvozo.common.plugin.model.BaseModel>(
                        com.quavatro.cyvozo.common.plugin.model.BaseModel.class);

        return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
    }
}
