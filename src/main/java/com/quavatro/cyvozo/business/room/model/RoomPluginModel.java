/*
 * Response model holding the list of room plugins, each a RoomPluginItemModel.
 */
package com.quavatro.cyvozo.business.room.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class RoomPluginModel extends BaseModel {
    public List<RoomPluginItemModel> plugins;
}
