/*
 * Carries a list of apply-user entries and a version number; both fields are public and unchecked.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;


public class MultiLinkInviteConfirmEntity implements ProguardKeep {
    public List<MultiLinkApplyUserEntity> slts;
    public long version;
}
