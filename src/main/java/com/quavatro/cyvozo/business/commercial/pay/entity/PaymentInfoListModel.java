/*
 * Response model holding the PaymentInfo list plus defalut_channel and defalut_id, both starting
 * at 0 when built.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 充值页面商品列表信息Model
 */
public class PaymentInfoListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int defalut_channel;

    public ArrayList<PaymentInfo> payments;

    public int defalut_id;

}
