/*
 * Charge-page response: a gold Balance, the PaymentInfo list, the default channel and id, and an
 * AdBoardModel of Content lines, each with text, colour and HightLight entries. Every nested type
 * is a non-static inner class tied to an enclosing instance.
 */
package com.quavatro.cyvozo.business.commercial.pay.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * 充值页面支付相关信息以及商品列表信息Model
 */
public class PayCardInfoListModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public Balance balance;

    public ArrayList<PaymentInfo> payments;

    /**
     * Starts at 1 when the object is built, unlike defalut_id, which starts at 0.
     */
    public int defalut_channel = 1; //默认支付渠道

    public int defalut_id; //默认支付档ID

    public AdBoardModel ad_board; //广告说明

    public class Balance {
        public int gold;
    }

    public class AdBoardModel {
        public String bg_color;
        public String skip_url;
        public ArrayList<Content> content;
    }

    public class Content {
        public String txt;
        public String txt_color;
        public ArrayList<HightLight> highlight;
    }

    public class HightLight {
        public int start;
        public int len;
        public String color;
    }
}
