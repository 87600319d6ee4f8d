/*
 * Response describing the user's gift packages: data lists the supported pay channels and the
 * package cards, and each card nests models for its text blocks, payment id and claim-success
 * message.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼包数据Modle
 */
public class MyGiftPackageInfoModel extends BaseModel {

    public GiftPackageDataModel data;

    public static class GiftPackageDataModel {
        public List<PayChannelModel> channels; //支持的支付方式
        public List<GiftPackTypeModel> cards; //列表

    }

    public static class PayChannelModel {
        public String type;
        public String content;
    }

    public static class GiftPackTypeModel {
        /**
         * The field comments pair CAN_BUY and CAN_NOT_BUY with disabled and TO_BUY, TO_GET and GOT
         * with type; CAN_NOT_BUY and TO_BUY share the value 1, so the field being compared decides
         * which meaning applies.
         */
        public static final int CAN_BUY = 0; //可购买
        public static final int CAN_NOT_BUY = 1; //不能购买
        public static final int TO_BUY = 1;//去购买
        public static final int TO_GET = 2;//去领取
        public static final int GOT = 3;//已领取

        public String title;
        public String cost;//费用
        public int disabled; //是否可购买
        public TipStyleModel bottom; //更多礼物文本
        public TipStyleModel centre; //中间文本
        public PaymentInfo payment; //付费模块文本
        public BuySuccessModel succ_msg; //领取成功文本
        public int type; //领取状态
        public String img;//图片

        public int status;
    }

    public static class TipStyleModel {
        public String content;
        public ArrayList<HighlightModel> highlight;
    }

    public static class HighlightModel {
        /**
         * Each entry marks one span of the enclosing TipStyleModel content by its start and len.
         */
        public int len;
        public int start;
    }

    public static class PaymentInfo {
        public int id;
    }

    public static class BuySuccessModel {
        public String title;
        public String value;
        public String msg;
    }
}
