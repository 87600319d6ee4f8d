package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Labels of an anchor's room.
 */
public class CreatorRoomLabelModel extends BaseModel {
}
