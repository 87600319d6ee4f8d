package com.quavatro.cyvozo.business.audio.club.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * The users waiting for a mic in a club room.
 */
public class LinkApplyListEntity extends BaseModel implements ProguardKeep {

    public List<LinkApplyUserEntity> list;
}
