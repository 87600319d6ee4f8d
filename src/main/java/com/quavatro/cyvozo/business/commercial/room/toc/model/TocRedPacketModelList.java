/*
 * Holds ToC packets, both as the data of TocRedPacketRequstModel and as the event type
 * RedPacketViewProxy subscribes to, which ignores a null or empty bonus_list.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class TocRedPacketModelList extends BaseModel {

    public ArrayList<TocRedPacketModel> bonus_list;

    public int priority = 10;
}
