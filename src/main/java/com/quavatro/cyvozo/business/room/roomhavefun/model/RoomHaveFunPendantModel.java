package com.quavatro.cyvozo.business.room.roomhavefun.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 云播间挂件信息
 *
 */

public class RoomHaveFunPendantModel extends BaseModel {
    /**
     * 挂件列表
     */
    public PendantListModel pendants;
}
