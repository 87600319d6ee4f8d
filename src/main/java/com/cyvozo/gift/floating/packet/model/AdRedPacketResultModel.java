/*
 * Server result for an agree or reward request; the view uses st and et for the countdown,
 * overtime to abort, and success with ext to pick the reward text.
 */
package com.cyvozo.gift.floating.packet.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class AdRedPacketResultModel extends BaseModel {

    public int success;
    public ExtModel ext;
    public String tid;
    public long st;
    public long et;
    public int overtime;//此活动是否已经超时0:未超时 1:超时
    public String c;//服务器下发的红包文案

    public class ExtModel extends BaseModel {
        public int num;
        public int type;
    }
}
