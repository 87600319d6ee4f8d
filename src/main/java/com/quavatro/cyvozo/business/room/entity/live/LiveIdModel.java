package com.quavatro.cyvozo.business.room.entity.live;

import java.util.List;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The live rooms of a list of users.
 */
public class LiveIdModel extends BaseModel {

    public List<OnLineModel> lives;
}
