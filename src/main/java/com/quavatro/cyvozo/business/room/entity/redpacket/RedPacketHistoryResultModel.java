/*
 * Groups a red packet's owner, message, gold and time with one page of RedPacketHistoryModel
 * entries, bounded by start_id and end_id, plus the total number of claimers.
 */
package com.quavatro.cyvozo.business.room.entity.redpacket;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class RedPacketHistoryResultModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public UserModel red_owner; // 红包主人信息
    public String desc; // 个性宣言
    public int gold; // 红包金币数
    public long datetime; //红包时间(单位:秒)
    public int start_id; // 领取历史翻页开始索引
    public int end_id; //领取历史翻页结束索引
    public int total; //领取红包总人数
    public ArrayList<RedPacketHistoryModel> history;
    public UserModel user; //只有在获取动态红包数据时用到
}
