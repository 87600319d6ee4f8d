package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class MultiLinkInviteConfirmEntity implements ProguardKeep {
    public int[] slts;
    public long version;
}
