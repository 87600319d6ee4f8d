/*
 * Wrapper model whose single field holds the vote information.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 云播间投票相关Model
 */

public class VotingModel extends BaseModel {
    public VotingListModel voting_info;
}
