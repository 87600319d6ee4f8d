/*
 * Request interface for the two red packet calls; RedPacketNetModel implements it, and results
 * come back through ResultCallback.
 */
package com.cyvozo.gift.floating.packet.model;

import com.cyvozo.gift.floating.packet.ResultCallback;

public interface RedPacketModel {

    void agreeRedPacket(String liveid, String tid, int agree, ResultCallback<AdRedPacketResultModel> listener);

    void getRedPacket(String liveid, String tid, ResultCallback<AdRedPacketResultModel> listener);
}
