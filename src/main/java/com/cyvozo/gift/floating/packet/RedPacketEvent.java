/*
 * Event delivered over EventBus to RoomAdRedPacketView, which dispatches on type and reads model.
 */
package com.cyvozo.gift.floating.packet;

public class RedPacketEvent {

    public int type;//1creator状态 2viewer状态 3finish状态
    public RoomAdRedPacketPushModel model;

    public RedPacketEvent(int type, RoomAdRedPacketPushModel model){
        this.type = type;
        this.model = model;
    }
}
