/*
 * Data model for one link applicant: link type, relation, status and that user's LinkUserModel.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LinkApplyUserEntity extends BaseModel implements ProguardKeep {
    public int link_type;
    public String relation;
    public int status;
    public LinkUserModel user_info;
}
