/*
 * Serializable history entry holding a user, a gold amount and a time in seconds; the empty
 * constructor leaves all three unset.
 */
package com.quavatro.cyvozo.business.room.entity.redpacket;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.io.Serializable;

public class RedPacketHistoryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public UserModel user;
    public int gold; //金币数
    public long datetime; //时间(单位：秒)

    public RedPacketHistoryModel() {
    }

}
