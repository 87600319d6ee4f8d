package com.cyvozo.gift.giftwall.delegate.model.req;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;

/**
 * A gift the user chose to send: which gift, how many (repeat, bundle), its place in a combo
 * (seq, comboCode), the send type gt (4 for a bag gift) and the business it is sent in. The room
 * sends it over its connection; link and club rooms add their receivers.
 */
public class SendGiftRequest {
    public int giftId;
    public String giftName;
    public int type;
    public int repeat;
    public int bundle;
    public int seq;
    public int giftType;
    public String comboCode;
    public int bzType;
    public GiftModel giftModel;
    public int num;
    public int buzId;
    public ReqExtraParam giftParams;
    public ClubSendGiftParams clubSendGiftParams;
    public PrivilegeModel privilegeInfo;

    public SendGiftRequest(int giftId, String giftName, int type, int repeat, int bundle, int seq,
                           int giftType, String comboCode, int bzType, GiftModel giftModel) {
        this.giftId = giftId;
        this.giftName = giftName;
        this.type = type;
        this.repeat = repeat;
        this.bundle = bundle;
        this.seq = seq;
        this.giftType = giftType;
        this.comboCode = comboCode;
        this.bzType = bzType;
        this.giftModel = giftModel;
        this.num = repeat;
    }
}
