/*
 * Holds the parameters of the PAYMENT_CREATE request; the annotation ties the class to that
 * request name and to InkeDefaultURLBuilder, and each public field is one parameter.
 */
package com.quavatro.cyvozo.business.commercial.pay.model.req;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

@URLBuilder.RequestConfig(name = "PAYMENT_CREATE", builder = InkeDefaultURLBuilder.class)
public class PaymentCreateParam extends ParamEntity {
    public int channel;
    public String live_id;
    public String extend_act;
    public String extend_data;
    public int charge_id;
    public String manner;
    public String wx_sign;
}
