/*
 * Carries the gold amount from gaining a red packet in one public int field.
 */
package com.quavatro.cyvozo.business.room.entity.redpacket;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RedPacketGainModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public int gold; //获得金币数
}
