/*
 * Holds what one gift send needs: the gift, how many, which bundle and sequence, its combo code
 * and business type. The constructor fills only those nine fields; privilegeInfo, extraParams,
 * sendFlag and liveType start as null or 0 and must be assigned afterwards if a send needs them.
 */
package com.cyvozo.gift.giftwall.delegate.model.req;

import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;

public class GiftSendParam {
    public int giftId;
    public String giftName;
    public int sendType;
    public int repeatCount;
    public int bundleId;
    public int sequence;
    public int giftType;
    public String comboCode;
    public int bizType;
    public PrivilegeModel privilegeInfo;
    public ReqExtraParam extraParams;

    public int sendFlag;

    /** 1 when the gift is sent from a live record (LiveRecordFragment). */
    public int liveType;

    public GiftSendParam(int giftId, String giftName, int sendType, int repeatCount, int bundleId, int sequence, int giftType, String comboCode, int bizType) {
        this.giftId = giftId;
        this.giftName = giftName;
        this.sendType = sendType;
        this.repeatCount = repeatCount;
        this.bundleId = bundleId;
        this.sequence = sequence;
        this.giftType = giftType;
        this.comboCode = comboCode;
        this.bizType = bizType;
    }

}
