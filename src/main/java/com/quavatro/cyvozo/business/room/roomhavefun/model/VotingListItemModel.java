/*
 * One vote option: its id, name, vote count with unit text, and the added gold price.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * info:投票选项信息
 */

public class VotingListItemModel extends BaseModel {
    public int option_id;//选项id
    public String option_name;// 选项名字
    /**
     * Starts at -1, so a count that was never set can be told apart from zero votes.
     */
    public int voting_num = -1; // 票数
    public int act_option;
    public String voting_num_unit;//票数单位

    public int option_gold;//选项加价
}
