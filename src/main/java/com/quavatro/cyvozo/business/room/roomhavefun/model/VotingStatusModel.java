/*
 * Model holding the vote status as a string.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 云播间投票状态
 */

public class VotingStatusModel extends BaseModel {
    public String voting_status;

}
