/*
 * Data model for a link-apply list: the online count and the users who have applied.
 */
package com.quavatro.cyvozo.business.room.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LinkApplyListEntity extends BaseModel implements ProguardKeep {
    public int online_num;
    public List<LinkApplyUserEntity> users;
}
