/*
 * Response model for a finished payment, with order_id, order_stat, show_switch and url held in a
 * non-static inner class.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 支付完成返回数据
 */
public class PayCompleteModel extends BaseModel {

    public PayCompleteData data;

    public class PayCompleteData {
        public String order_id;
        public int order_stat;
        public int show_switch;
        public String url;
    }
}
