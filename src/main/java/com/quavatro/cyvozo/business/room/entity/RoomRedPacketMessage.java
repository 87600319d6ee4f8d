/*
 * Public chat message for a red packet, holding the claim result once received and whether it was
 * opened.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketGainModel;

/*
 * 房间内红包消息封装的消息实体
 */

public class RoomRedPacketMessage extends PublicMessage {
    public RedPacketGainModel gainModel;   //没有领取之前该model 为null，领取到红包才有值
    /**
     * Starts false for every new message.
     */
    public boolean hasOpened = false;

    public RoomRedPacketMessage(String roomId) {
        super(roomId);
    }
}
